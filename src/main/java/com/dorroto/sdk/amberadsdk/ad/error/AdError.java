/*
 * An immutable failure record, built only through the static create factories. When the code or
 * target is omitted, they default it to -1 or null.
 */
package com.dorroto.sdk.amberadsdk.ad.error;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;

/**
 * A load failure, with the ad or controller it came from (null when several sources failed
 * together).
 */
public class AdError<T extends IAd> {
    private final T mTarget;
    private final int mErrorCode;
    private final String mErrorMsg;

    private AdError(T target, int errorCode, String errorMsg) {
        mTarget = target;
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public static <T extends IAd> AdError<T> create(T target, int errorCode, String errorMsg) {
        return new AdError<>(target, errorCode, errorMsg);
    }

    /**
     * For example, create(ad, "timeout") yields code -1 with that ad as the target.
     */
    public static <T extends IAd> AdError<T> create(T target, String errorMsg) {
        return new AdError<>(target, -1, errorMsg);
    }

    public static <T extends IAd> AdError<T> create(String errorMsg) {
        return new AdError<>(null, -1, errorMsg);
    }

    /**
     * Null for errors made with create(String).
     */
    public T getTarget() {
        return mTarget;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public String toString() {
        // Only the code and message are printed; the target is left out.
        return "AdError{code=" + mErrorCode + ", msg='" + mErrorMsg + "'}";
    }
}
