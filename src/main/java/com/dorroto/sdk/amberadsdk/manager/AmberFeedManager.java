/*
 * Public feed-ad entry point that picks a media template and asks the SDK's manager factory for an
 * IAmberFeedManager. It adapts that manager's IFeedAdListener callbacks onto an
 * AmberFeedAdListener. That manager is the only state held here, and requests, platform exclusion
 * and destroy are passed to it unchanged. When no listener was given, every callback is dropped.
 * Otherwise the ads are cast to AmberFeedAd, so the factory's ads must be of that type.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.ad.core.IFeedAd;
import com.dorroto.sdk.amberadsdk.ad.core.extra.IAdSpace;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IFeedAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IResourceReference;
import com.dorroto.sdk.amberadsdk.feed.base.AmberFeedAd;
import com.dorroto.sdk.amberadsdk.feed.base.AmberFeedAdListener;
import com.dorroto.sdk.amberadsdk.feed.base.FeedMediaTemplate;

public class AmberFeedManager implements IResourceReference {

    private final IAmberFeedManager feedManager;

    /**
     * Returns the template with the highest level. The strict comparison keeps the earliest
     * template on ties, so levels 1, 3, 3 select the first level-3 template. An empty argument
     * list leaves the result null, which throws IllegalArgumentException.
     */
    private static FeedMediaTemplate getTopLevelTemplate(FeedMediaTemplate... feedMediaTemplates) {
        FeedMediaTemplate feedMediaTemplate = null;
        for (FeedMediaTemplate template : feedMediaTemplates) {
            if (feedMediaTemplate == null || feedMediaTemplate.level < template.level) {
                feedMediaTemplate = template;
            }
        }

        if (feedMediaTemplate == null) {
            throw new IllegalArgumentException("templates can not be empty");
        }

        return feedMediaTemplate;
    }

    /**
     * The varargs form settles on one template before delegating, so only that template reaches
     * the factory and the others are not used.
     */
    public AmberFeedManager(Context context, String mediaId, String placementId,
            AmberFeedAdListener feedAdListener, FeedMediaTemplate... templates) {
        this(context, mediaId, placementId, getTopLevelTemplate(templates), feedAdListener);
    }

    public AmberFeedManager(Context context, String mediaId, String placementId,
            FeedMediaTemplate feedMediaTemplate, final AmberFeedAdListener feedAdListener) {

        // The wrapper listener is built here and handed to the factory, which is why the listener
        // parameter is final. Callbacks are renamed as they pass through, for example
        // onAdLoadSuccess becomes onSuccess and onAdClosed becomes onADClose.
        feedManager = AmberAdSdk.getInstance().getAdManagerFactory().createAmberFeedManager(
                context, mediaId, placementId, feedMediaTemplate,
                new IFeedAdListener<IFeedAd>() {
                    @Override
                    public void onAdRequest(IFeedAd feedAd) {
                        if (feedAdListener != null) {
                            feedAdListener.onAdRequest((AmberFeedAd) feedAd);
                        }
                    }

                    @Override
                    public void onAdLoadSuccess(IFeedAd feedAd) {
                        if (feedAdListener != null) {
                            feedAdListener.onSuccess((AmberFeedAd) feedAd);
                        }
                    }

                    @Override
                    public void onAdLoadFailure(AdError failure) {
                        if (feedAdListener != null) {
                            // Only the error message string reaches the public listener; the rest
                            // of the AdError is not passed on.
                            feedAdListener.onError(failure.getErrorMsg());
                        }
                    }

                    @Override
                    public void onAdClick(IFeedAd feedAd) {
                        if (feedAdListener != null) {
                            feedAdListener.onAdClicked((AmberFeedAd) feedAd);
                        }
                    }

                    @Override
                    public void onAdChainBeginRun(IAdSpace adSpace) {
                        if (feedAdListener != null) {
                            // The ad space is cast to IAmberFeedManager. AmberFeedManagerImpl
                            // passes itself here, and it implements that interface.
                            feedAdListener.onFeedAdChainBeginRun((IAmberFeedManager) adSpace);
                        }
                    }

                    @Override
                    public void onAdClosed(IFeedAd ad) {
                        if (feedAdListener != null) {
                            feedAdListener.onADClose((AmberFeedAd) ad);
                        }
                    }

                    @Override
                    public void onAdShow(IFeedAd ad) {
                        if (feedAdListener != null) {
                            feedAdListener.onAdShow((AmberFeedAd) ad);
                        }
                    }
                });
    }


    public void setDisablePlatform(int[] disablePlatform) {
        feedManager.setDisablePlatforms(disablePlatform);
    }

    public void requestAd() {
        feedManager.requestAd();
    }

    @Override
    public void destroy() {
        feedManager.destroy();
    }

}
