package com.dorroto.sdk.amberadsdk.ad.controller;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;

/**
 * One network and placement of a placement's ad chain. It is an IAd, so that a failure can name it
 * as its target.
 */
public interface IAdController extends IAd {
    /**
     * Results go through the strategy given to setAdLoadProcessStrategy.
     */
    void loadAd();

    /**
     * False at the end of the chain, where serial loading stops.
     */
    boolean hasNextAdController();

    IAdController getNextAdController();

    /**
     * Links the controller tried after this one fails (serial loading).
     */
    void setNextAdController(IAdController nextAdController);

    /**
     * The strategy that receives this controller's load results; set before loadAd.
     */
    void setAdLoadProcessStrategy(IAdLoadProcessStrategy adLoadProcessStrategy);
}
