package com.dorroto.sdk.amberadsdk.utils.privacy;

import android.content.Context;

/**
 * Whether ads may use the user's data (personalised ads).
 */
public class AdPrivacyChecker {

    private AdPrivacyChecker() {
    }

    /**
     * False for a user known to be in the EEA, who has given no consent to data collection; true
     * otherwise, including while it is unknown.
     */
    public static boolean isAgreeAuthorizeDataCollection(Context context) {
        // Only IS_EEA_USER_VALUE_TRUE gives false. Every other value that getIsEEAUser returns
        // gives true.
        return EEAUserPreferences.getIsEEAUser(context) != EEAUserPreferences.IS_EEA_USER_VALUE_TRUE;
    }
}
