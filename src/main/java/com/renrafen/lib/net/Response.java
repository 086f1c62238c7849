package com.renrafen.lib.net;

/**
 * The answer of {@link NetManager#request}: status code and message, and the body read in full.
 */
public class Response {

    private final int mCode;
    private final String mMessage;
    private final Body mBody;

    /**
     * The constructor is package-private, so only NetManager builds answers, always from a body
     * string; that is why getBody is never null.
     */
    Response(int code, String message, String body) {
        mCode = code;
        mMessage = message;
        mBody = new Body(body);
    }

    /**
     * True for a 2xx status.
     */
    public boolean isSuccessful() {
        // A 3xx answer keeps its body but is not successful.
        return mCode >= 200 && mCode < 300;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Never null; an answer without a body has an empty one.
     */
    public Body getBody() {
        return mBody;
    }

    public static class Body {
        private final String mText;

        Body(String text) {
            mText = text;
        }

        public String string() {
            return mText;
        }
    }
}
