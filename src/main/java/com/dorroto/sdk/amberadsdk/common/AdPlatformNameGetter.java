/*
 * Maps a numeric ad platform id to its short platform name through one fixed switch; only static
 * use is possible, since the constructor is private.
 */
package com.dorroto.sdk.amberadsdk.common;

/**
 * Names of the ad platforms by id, as used in logs and events.
 */
public class AdPlatformNameGetter {

    private AdPlatformNameGetter() {
    }

    /**
     * Any id not listed, including zero or a negative value, gives "unknown" rather than null, so
     * callers can log or report the result without a null check.
     */
    public static String getPlatformName(int adPlatformId) {
        switch (adPlatformId) {
            case 50001:
                return "facebook";
            case 50002:
                return "admob";
            case 50003:
                return "mopub";
            case 50008:
                return "tt";
            case 50011:
                return "pubnative";
            case 50012:
                return "smaato";
            case 50013:
                return "ironsource";
            case 50019:
                return "chartboost";
            case 50020:
                return "unified";
            case 50021:
                return "tt_international";
            case 50022:
                return "inmobi";
            case 50023:
                return "pubmatic";
            case 50024:
                return "adview";
            case 50025:
                return "admixer";
            case 50026:
                return "tradplus";
            case 50027:
                return "applovin";
            case 50028:
                return "fyber";
            case 50029:
                return "criteo";
            default:
                return "unknown";
        }
    }
}
