/*
 * An ad listener delegate that can also be handed the ad load process strategy through a setter.
 */
package com.dorroto.sdk.amberadsdk.listener.delegate.src.core;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdLoadProcessStrategy;
import com.dorroto.sdk.amberadsdk.listener.delegate.dest.core.IAdListenerDelegate;

public interface ISrcAdListenerDelegate extends IAdListenerDelegate {

    void setAdLoadProcessStrategy(IAdLoadProcessStrategy processStrategy);
}
