package com.dorroto.sdk.amberadsdk;

public class Constant {
    /**
     * Id of the AdViewWrapper that holds an ad's content view; the renders look for it.
     */
    public static final int WRAPPER_VIEW_ID = 1000;

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private Constant() {
    }
}
