/*
 * Immutable holder of a platform init failure message, made only through create; toString wraps
 * the message in InitError{...} for logs.
 */
package com.dorroto.sdk.amberadsdk.listener;

/**
 * Why a platform failed to initialise.
 */
public class InitError {
    private final String mErrorMsg;

    private InitError(String errorMsg) {
        mErrorMsg = errorMsg;
    }

    public static InitError create(String errorMsg) {
        return new InitError(errorMsg);
    }

    @Override
    public String toString() {
        return "InitError{" + mErrorMsg + "}";
    }
}
