package com.dorroto.sdk.amberadsdk.data;

/**
 * One entry of a placement's ad chain in the ad configuration (a platform and its placement).
 */
public class AdData {
}
