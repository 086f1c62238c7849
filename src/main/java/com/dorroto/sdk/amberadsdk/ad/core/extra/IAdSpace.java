package com.dorroto.sdk.amberadsdk.ad.core.extra;

/**
 * Marks an ad slot (a manager for one placement); passed to onAdChainBeginRun.
 */
public interface IAdSpace {
}
