/*
 * Marker type for feed ads; it adds nothing to IAd.
 */
package com.dorroto.sdk.amberadsdk.ad.core;

public interface IFeedAd extends IAd {
}
