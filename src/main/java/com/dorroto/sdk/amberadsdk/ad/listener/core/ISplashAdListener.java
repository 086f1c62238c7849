/*
 * Splash ad listener: the generic load callbacks plus show and close events, and a countdown
 * report that gives the milliseconds left on each tick.
 */
package com.dorroto.sdk.amberadsdk.ad.listener.core;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdClosedListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdShowListener;

public interface ISplashAdListener<T extends IAd> extends IAdListener<T>, IOnAdShowListener<T>,
        IOnAdClosedListener<T> {
    /**
     * Count-down of the splash, in milliseconds left.
     */
    void onAdTick(long millisUntilFinished);
}
