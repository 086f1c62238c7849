/*
 * Callbacks an app implements for one feed placement: the chain start with its manager, then each
 * ad's request, success, show, click and close, plus an error message.
 */
package com.dorroto.sdk.amberadsdk.feed.base;

import com.dorroto.sdk.amberadsdk.manager.IAmberFeedManager;

/**
 * The app's listener of a feed placement.
 */
public interface AmberFeedAdListener {
    void onFeedAdChainBeginRun(IAmberFeedManager manager);

    void onAdRequest(AmberFeedAd ad);

    void onSuccess(AmberFeedAd ad);

    void onAdClicked(AmberFeedAd ad);

    void onADClose(AmberFeedAd ad);

    void onAdShow(AmberFeedAd ad);

    void onError(String errorMsg);
}
