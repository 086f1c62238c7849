/*
 * Feed-ad manager built on BaseAdManger that keeps caching off and stores one media template. The
 * base class creates feed controllers through createAdController, and every one of them gets that
 * template. When the ad chain starts, a listener implementing IOnAdChainBeginRunListener is told
 * and receives this manager. The caller can then use addSpaceViewToAdLayout to put a placeholder,
 * sized from the same template, into its container.
 */
package com.dorroto.sdk.amberadsdk.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.IFeedAdListener;
import com.dorroto.sdk.amberadsdk.ad.listener.core.extra.IOnAdChainBeginRunListener;
import com.dorroto.sdk.amberadsdk.ad.manager.BaseAdManger;
import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.feed.base.FeedMediaTemplate;
import com.dorroto.sdk.amberadsdk.helper.FeedSizeMeasure;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.dorroto.sdk.amberadsdk.view.AmberPlaceView;

import java.util.List;

public class AmberFeedManagerImpl extends BaseAdManger implements IAmberFeedManager {

    private final FeedMediaTemplate feedTemplate;

    /**
     * Declared final, so subclasses cannot turn caching back on for feed ads.
     */
    @Override
    protected final boolean shouldUseCache() {
        return false;
    }

    public AmberFeedManagerImpl(Context context, String mediaId, String spaceId,
            FeedMediaTemplate template, IAdListener feedAdListener) {
        // Passes the fixed type value 7 to the base manager along with the ids and the listener.
        super(context, 7, mediaId, spaceId, feedAdListener);
        this.feedTemplate = template;
    }

    @Override
    protected void onAdChainBeginRun(List<AdData> adDataList) {
        // A listener that lacks this interface gets no chain-start notice.
        if (mOuterAdListener instanceof IOnAdChainBeginRunListener) {
            ((IOnAdChainBeginRunListener) mOuterAdListener).onAdChainBeginRun(this);
            AmberAdLog.v("inflateSpaceView 且广告链不为空");
        }
    }

    @Override
    protected IAdController createAdController(Context context, int platformId,
            int adType, String mediaId, AdData adData, IAdListener feedAdListener) {
        // The listener must be an IFeedAdListener, or the cast throws ClassCastException.
        return AdFactory.createFeedAdController(context, platformId, adType,
                mediaId, feedTemplate, adData, (IFeedAdListener) feedAdListener);
    }

    /**
     * The placeholder fills the parent's width and wraps its height. It is set up with the
     * template's ratio and with the extra size that FeedSizeMeasure derives from the template.
     */
    private View inflateSpaceView() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        AmberPlaceView placeView = new AmberPlaceView(mContext);
        placeView.setRatio(feedTemplate.ratio);
        placeView.setExtraSize(FeedSizeMeasure.getExtraSize(feedTemplate));
        placeView.setLayoutParams(layoutParams);
        return placeView;
    }

    @Override
    public void addSpaceViewToAdLayout(final ViewGroup adContainer) {
        if (adContainer == null) {
            return;
        }

        final View spaceView = inflateSpaceView();
        if (spaceView == null) {
            return;
        }

        // Clears whatever the container held, so the placeholder becomes its only child.
        adContainer.removeAllViews();
        adContainer.addView(spaceView);

        // Posting runs the resize later on the view's message queue, after the add, so the
        // measured sizes read below come from a layout pass.
        spaceView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                if (layoutParams != null) {
                    // A MATCH_PARENT width is left alone; any other width becomes the measured
                    // width plus the horizontal padding.
                    if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                        layoutParams.width = spaceView.getMeasuredWidth()
                                + adContainer.getPaddingLeft() + adContainer.getPaddingRight();
                    }
                    // Height is always replaced, for example a measured 300 with 10 top and 10
                    // bottom padding gives 320. Without layout params on the container, nothing is
                    // resized.
                    layoutParams.height = spaceView.getMeasuredHeight()
                            + adContainer.getPaddingTop() + adContainer.getPaddingBottom();
                    adContainer.setLayoutParams(layoutParams);
                }
            }
        });
    }

}
