package com.admob.mediation.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;

/**
 * Checks and conversions shared by the Facebook custom events.
 */
class Util {
    /**
     * Audience Network's code for a request that got no ad.
     */
    private static final int FACEBOOK_NO_FILL_ERROR_CODE = 1001;

    private Util() {
    }

    /**
     * A request needs a context and the placement id AdMob passes as the server parameter.
     */
    static boolean isValidRequestParameter(Context context, String serverParameter) {
        if (context == null) {
            MediationLog.w("Context is null.");
            return false;
        }
        // Null and empty are treated alike as missing.
        if (TextUtils.isEmpty(serverParameter)) {
            MediationLog.w("Missing or invalid placement id.");
            return false;
        }
        return true;
    }

    /**
     * An Audience Network error as an AdMob error code: no fill stays no fill, the rest is an
     * internal error.
     */
    static int convertErrorCode(AdError error) {
        // A null error also maps to the internal error code.
        if (error != null && error.getErrorCode() == FACEBOOK_NO_FILL_ERROR_CODE) {
            return AdRequest.ERROR_CODE_NO_FILL;
        }
        return AdRequest.ERROR_CODE_INTERNAL_ERROR;
    }

    /**
     * Audience Network takes no targeting from the AdMob request; the request is only logged.
     */
    static void buildAdRequest(MediationAdRequest mediationAdRequest) {
        // Relies on the request's toString; a null request is logged as "null".
        MediationLog.i("Requesting a Facebook ad for mediation request " + mediationAdRequest);
    }
}
