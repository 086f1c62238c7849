/*
 * Renders an AdMob native ad into a layout described by the SDK's view binder and reports when it
 * has been seen. createAdView inflates the layout. renderAdView then builds a view holder, removes
 * any earlier Google wrapper, creates a NativeAdViewCompat for the ad source, fills the title,
 * body, call to action, media and icon, and wraps the content in the Google native view. The
 * holder and compat view are kept in fields, so a refresh ad only refills them. prepare attaches
 * an impression tracker that calls onAdShow.
 */
package com.dorroto.sdk.amberadsdk.admob.native_;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorroto.sdk.amberadsdk.Constant;
import com.dorroto.sdk.amberadsdk.ad.listener.core.INativeAdListener;
import com.dorroto.sdk.amberadsdk.analytics.impression.AmberImpressionInterface;
import com.dorroto.sdk.amberadsdk.analytics.impression.AmberImpressionTracker;
import com.dorroto.sdk.amberadsdk.natived.base.AmberAdRender;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberNativeRendererHelper;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberNativeViewHolder;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;
import com.dorroto.sdk.amberadsdk.natived.helper.ViewHolderHelper;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

class AdMobAdvancedRender implements AmberAdRender<AdMobNativeAd> {
    private static final String TAG = "AdmobAdvancedRender：";

    // Id of the google native ad view wrapping the content
    private static final int ID_GOOGLE_NATIVE_VIEW = 1002;

    private AmberViewBinder mViewBinder;
    private INativeAdListener mAdListener;

    /**
     * Both fields hold the result of the last full render and are reused for refresh ads; they
     * stay null until renderAdView first builds them.
     */
    private AmberNativeViewHolder viewHolder = null;
    private NativeAdViewCompat nativeAdViewCompat = null;

    AdMobAdvancedRender(AmberViewBinder viewBinder, INativeAdListener listener) {
        mViewBinder = viewBinder;
        mAdListener = listener;
    }

    @Override
    public void setViewBinder(AmberViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        // With no binder there is no layout id to inflate, so no view is created.
        if (mViewBinder == null) {
            return null;
        }
        AmberAdLog.v(TAG + "createAdView");
        if (parent != null) {
            // Clears the parent, but the view is inflated with attachToRoot false, so the caller
            // must still add it.
            parent.removeAllViewsInLayout();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View adView = inflater.inflate(mViewBinder.layoutId, parent, false);
        mViewBinder.updateLayout(adView);
        return adView;
    }

    @Override
    public AmberNativeViewHolder renderAdView(View view, final AdMobNativeAd amberNativeAd) {
        if (mViewBinder == null) {
            return null;
        }
        AmberAdLog.v(TAG + "renderAdView");

        if (view != null) {
            // The refresh path ignores the passed view and reuses the holder and compat view from
            // an earlier full render.
            if (amberNativeAd.isRefreshAd() && nativeAdViewCompat != null) {
                updateNativeAdView(viewHolder, amberNativeAd.getNativeAdSource(), nativeAdViewCompat);
            } else {
                viewHolder = AmberNativeViewHolder.fromViewBinder(view, mViewBinder);
                // Moving the content back out of any earlier Google view first keeps
                // insertGoogleNativeAdView from nesting a second wrapper.
                removeAdmobNativeAdView(view);
                nativeAdViewCompat = NativeAdViewCompat.createBySource(amberNativeAd.getNativeAdSource(), viewHolder.mMainView.getContext());
                updateNativeAdView(viewHolder, amberNativeAd.getNativeAdSource(), nativeAdViewCompat);
                insertGoogleNativeAdView(nativeAdViewCompat, view);
            }

        }
        // Returns the stored holder, which is null when view is null and no earlier render
        // happened.
        return viewHolder;
    }

    private void updateNativeAdView(AmberNativeViewHolder viewHolder, NativeAdSourceCompat nativeAdSourceCompat, final NativeAdViewCompat nativeAdViewCompat) {
        // With a null source nothing is filled, and the compat view keeps what it showed before.
        if (nativeAdSourceCompat != null) {
            nativeAdViewCompat.setNativeAd(nativeAdSourceCompat);
            AmberNativeRendererHelper.addTextView(viewHolder.mTitleView, nativeAdSourceCompat.getHeadline());
            nativeAdViewCompat.setHeadlineView(viewHolder.mTitleView);
            AmberNativeRendererHelper.addTextView(viewHolder.mDescriptionView,
                    nativeAdSourceCompat.getBody());
            nativeAdViewCompat.setBodyView(viewHolder.mDescriptionView);
            AmberNativeRendererHelper.addTextView(viewHolder.mCallToActionView,
                    nativeAdSourceCompat.getCallToAction());
            nativeAdViewCompat.setCallToActionView(viewHolder.mCallToActionView);
            // A new MediaView takes the main image view's place in the layout on every fill and
            // becomes the holder's main image view, so a refresh replaces the previous media view.
            final MediaView mediaView = new MediaView(viewHolder.mMainView.getContext());
            ViewHolderHelper.toReplaceView(viewHolder.mMainImageView, mediaView);
            viewHolder.mMainImageView = mediaView;
            AmberAdLog.v(TAG + "updateNativeAdView");
            mediaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
                    int width = mediaView.getWidth();
                    AmberAdLog.v(TAG + "change media view size width:" + width);
                    // Height is the width divided by 1.91 and truncated, e.g. width 382 gives
                    // height 200; before layout the width is 0, which gives height 0, so the
                    // listener stays attached until the height exceeds 1.
                    layoutParams.height = (int) (width / 1.91f);
                    mediaView.setLayoutParams(layoutParams);
                    if (layoutParams.height > 1) {
                        mediaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            nativeAdViewCompat.setMediaView(mediaView);

            if (viewHolder.mIconImageView != null) {
                ((ImageView) viewHolder.mIconImageView).setImageResource(0);
                NativeAd.Image icon = nativeAdSourceCompat.getIcon();
                if (icon != null) {
                    ((ImageView) viewHolder.mIconImageView).setImageDrawable(icon
                            .getDrawable());
                    nativeAdViewCompat.setIconView(viewHolder.mIconImageView);
                }
            }

            // The ad is set again after all asset views are registered on the compat view.
            nativeAdViewCompat.setNativeAd(nativeAdSourceCompat);
        }
    }

    private void insertGoogleNativeAdView(NativeAdViewCompat adViewCompat, View rootView) {
        // Only a FrameLayout with the wrapper id is wrapped: its first child moves into the Google
        // native view, which fills the wrapper and is added as its last child.
        if (rootView instanceof FrameLayout && rootView.getId() == Constant.WRAPPER_VIEW_ID) {
            ViewGroup nativeAdView = adViewCompat.getNativeAdView();
            nativeAdView.setId(ID_GOOGLE_NATIVE_VIEW);
            FrameLayout wrappingView = (FrameLayout) rootView;
            View contentView = wrappingView.getChildAt(0);
            nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            wrappingView.removeView(contentView);
            nativeAdView.addView(contentView);
            wrappingView.addView(nativeAdView);
        } else {
            AmberAdLog.w(TAG + "Couldn't add admob native ad view. Wrapping view not found.");
        }
    }

    private void removeAdmobNativeAdView(View mainView) {
        // Reverses insertGoogleNativeAdView by putting the content back at the Google view's
        // former index and dropping that view.
        if (mainView instanceof FrameLayout && mainView.getId() == Constant.WRAPPER_VIEW_ID) {
            View googleNativeView = mainView.findViewById(ID_GOOGLE_NATIVE_VIEW);
            if (googleNativeView != null) {
                ViewGroup wrappingView = (ViewGroup) mainView;
                int index = wrappingView.indexOfChild(googleNativeView);
                wrappingView.removeView(googleNativeView);
                ViewGroup adView = (ViewGroup) googleNativeView;
                View contentView = adView.getChildAt(0);
                if (contentView != null) {
                    adView.removeView(contentView);
                    wrappingView.addView(contentView, index);
                }
            }
        }
    }

    @Override
    public void prepare(final View mainView, final AdMobNativeAd amberNativeAd) {
        if (mainView != null) {
            setRecordImpression(mainView, amberNativeAd);
        }
    }

    @Override
    public void prepare(View mainView, List<View> clickViews, AdMobNativeAd amberNativeAd) {
        if (mainView != null) {
            setRecordImpression(mainView, amberNativeAd);
        }
    }

    @Override
    public void setRecordImpression(View view, final AdMobNativeAd nativeAd) {
        // Each call creates a new tracker whose callback forwards to mAdListener.onAdShow; it
        // returns 50 for the minimum percentage viewed and 1000 for the minimum time viewed.
        AmberImpressionTracker amberImpressionTracker = new AmberImpressionTracker(view.getContext());
        amberImpressionTracker.addView(view, new AmberImpressionInterface() {

            @Override
            public void setImpressionRecorded() {
                mAdListener.onAdShow(nativeAd);
            }

            @Override
            public int getImpressionMinPercentageViewed() {
                return 50;
            }

            @Override
            public int getImpressionMinTimeViewed() {
                return 1000;
            }

            @Override
            public boolean isImpressionRecorded() {
                return false;
            }

            @Override
            public void recordImpression(View view) {
            }
        });
    }
}
