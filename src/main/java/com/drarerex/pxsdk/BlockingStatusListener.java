package com.drarerex.pxsdk;

/**
 *
 * This is a interface listener, to be able to pass blocking status results.
 *
 * */
public interface BlockingStatusListener {

    /**
     * Blocking status 'allowed'
     * */
    void onAllow();


    /**
     * Blocking status 'blocked'
     * */
    void onBlock();


    /**
     * Error while determining the blocking status
     * */
    void onError(int errorCode, String errorMessage);

}
