/*
 * Banner listener: the base load and click callbacks plus chain-begin, show and closed events, the
 * same set the feed and multi listeners combine.
 */
package com.dorroto.sdk.amberadsdk.ad.listener.core;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdChainBeginRunListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdClosedListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdShowListener;

public interface IBannerAdListener<T extends IAd> extends IAdListener<T>, IOnAdChainBeginRunListener,
        IOnAdShowListener<T>, IOnAdClosedListener<T> {
}
