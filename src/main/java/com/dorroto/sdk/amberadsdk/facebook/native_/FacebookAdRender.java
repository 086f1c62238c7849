/*
 * Turns a loaded Facebook native ad into on-screen views. createAdView inflates the binder's
 * layout. renderAdView fills that layout from the ad's NativeAd: it swaps the holder's main image,
 * icon and AdChoices slots for Facebook view types, and wraps the content in a NativeAdLayout when
 * the root is the SDK wrapper FrameLayout. prepare then registers views for clicks and starts an
 * impression tracker that calls onAdShow. The last NativeAdLayout and view holder are kept between
 * calls, so a refresh ad can reuse them and only rebind its data.
 */
package com.dorroto.sdk.amberadsdk.facebook.native_;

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
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import java.util.Collections;
import java.util.List;

class FacebookAdRender implements AmberAdRender<FacebookNativeAd> {

    private static final String TAG = "FacebookAdRender：";
    /**
     * View id given to the inserted NativeAdLayout, so removeFacebookNativeAdView can find it
     * again on the next full render.
     */
    private final static int ID_FACEBOOK_NATIVE_VIEW = 1012;
    private AmberViewBinder mViewBinder;
    /**
     * Holder from the last full render; it is reused for refresh ads, and renderAdView returns it
     * even when it is given a null view.
     */
    private AmberNativeViewHolder viewHolder = null;
    /**
     * Layout from the last full render; together with a non-null viewHolder, it lets a refresh ad
     * skip rebuilding the hierarchy.
     */
    private NativeAdLayout nativeAdView = null;
    private INativeAdListener listener;

    FacebookAdRender(AmberViewBinder viewBinder, INativeAdListener listener) {
        this.mViewBinder = viewBinder;
        this.listener = listener;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        // Without a binder there is no layout id, so callers get null instead of a view.
        if (mViewBinder == null) {
            return null;
        }
        AmberAdLog.v(TAG + "createAdView");
        if (parent != null) {
            // Old children are cleared without requesting a layout pass; inflate uses the parent
            // only for layout params, because attachToRoot is false, so the caller must attach the
            // returned view.
            parent.removeAllViewsInLayout();
        }
        //need to inflate
        View view = LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
        mViewBinder.updateLayout(view);
        return view;
    }

    @Override
    public AmberNativeViewHolder renderAdView(View view, FacebookNativeAd ad) {
        if (mViewBinder == null) {
            return null;
        }
        if (view != null) {
            // A refresh ad with an earlier render only rebinds text and Facebook views into the
            // existing holder, and the wrapper hierarchy stays as it is.
            if (ad.isRefreshAd() && nativeAdView != null && viewHolder != null) {
                updateAdData(ad, view);
            } else {
                nativeAdView = new NativeAdLayout(view.getContext());
                // Any NativeAdLayout from an earlier render is unwrapped first, so the holder
                // rebuilt from the binder points at the plain content views; the new layout is
                // inserted only after the data is bound.
                removeFacebookNativeAdView(view);
                viewHolder = AmberNativeViewHolder.fromViewBinder(view, mViewBinder);
                updateAdData(ad, view);
                insertFacebookNativeAdView(nativeAdView, view);
            }
        }

        return viewHolder;
    }

    private void updateAdData(FacebookNativeAd ad, final View view) {
        final NativeAd nativeAd = ad.getNativeAd();
        if (nativeAd != null) {
            // Unregister last view
            nativeAd.unregisterView();

            // The title slot gets the advertiser name, not a headline.
            AmberNativeRendererHelper.addTextView(viewHolder.mTitleView, nativeAd.getAdvertiserName());
            AmberNativeRendererHelper.addTextView(viewHolder.mDescriptionView, nativeAd.getAdBodyText());
            AmberNativeRendererHelper.addTextView(viewHolder.mCallToActionView, nativeAd.getAdCallToAction());

            // A fresh MediaView replaces whatever is in the main image slot, and the holder is
            // pointed at it, so the next refresh replaces this one in turn.
            final MediaView mediaView = new MediaView(view.getContext());
            ViewHolderHelper.toReplaceView(viewHolder.mMainImageView, mediaView);
            viewHolder.mMainImageView = mediaView;

            // Stored on the ad so that prepare can make the call-to-action the only clickable view
            // when no click list is given.
            ad.setActionButton(viewHolder.mCallToActionView);

            // Setting the height of the media view relative to its width
            AmberAdLog.v(TAG + "updateNativeAdView");
            mediaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = mediaView.getLayoutParams();
                    // Before layout the width is 0, which gives a height of 0, so the listener
                    // stays registered; a width of 382 gives (int)(382 / 1.91) = 200, and the
                    // listener is then removed.
                    int width = mediaView.getWidth();
                    AmberAdLog.v(TAG + "change media view size width:" + width);
                    // Keep a 1.91:1 aspect ratio
                    params.height = (int) (width / 1.91f);

                    // Set the params back
                    mediaView.setLayoutParams(params);

                    // Stop listening once a real height has been applied
                    if (params.height > 1) {
                        mediaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }

            });

            // Stored on the ad for prepare's registerViewForInteraction call.
            ad.setMediaView(mediaView);

            // An AdIconView is always created and stored on the ad, but it is placed in the layout
            // only when the binder has an icon slot; an ImageView icon has its image cleared
            // before it is swapped out.
            AdIconView adIconView = new AdIconView(view.getContext());
            if (viewHolder.mIconImageView != null) {
                if (viewHolder.mIconImageView instanceof ImageView) {
                    ((ImageView) viewHolder.mIconImageView).setImageResource(0);
                }
                ViewHolderHelper.toReplaceView(viewHolder.mIconImageView, adIconView);
                viewHolder.mIconImageView = adIconView;
            }
            ad.setAdIconView(adIconView);

            AdChoicesView adChoicesView = new AdChoicesView(view.getContext(), nativeAd, true);
            // Replaces the binder's AdChoices slot with an AdChoicesView built from the current
            // NativeAd.
            ViewHolderHelper.toReplaceView(viewHolder.mAdChoicesImageView, adChoicesView);
            viewHolder.mAdChoicesImageView = adChoicesView;
        }

    }

    private void insertFacebookNativeAdView(NativeAdLayout nativeAdLayout, View view) {
        // Only a root that is the SDK wrapper FrameLayout gets wrapped: its first child, the
        // inflated content, moves inside the NativeAdLayout, which then fills the wrapper. Any
        // other root is left unwrapped and a warning is logged.
        if (view instanceof FrameLayout && view.getId() == Constant.WRAPPER_VIEW_ID) {

            nativeAdLayout.setId(ID_FACEBOOK_NATIVE_VIEW);
            FrameLayout frameLayout = (FrameLayout) view;
            View oldAdView = frameLayout.getChildAt(0);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            nativeAdLayout.setLayoutParams(layoutParams);

            // The child has to leave the wrapper before it is added to the NativeAdLayout, because
            // an Android view can have only one parent.
            frameLayout.removeView(oldAdView);

            nativeAdLayout.addView(oldAdView);
            frameLayout.addView(nativeAdLayout);
        } else {
            AmberAdLog.w(TAG + "Couldn't add facebook native ad view. Wrapping view not found.");
        }
    }

    private void removeFacebookNativeAdView(View view) {
        // Undoes insertFacebookNativeAdView: it finds the earlier NativeAdLayout by its id,
        // removes it, and puts its first child back at the same index, so a later insert wraps the
        // content again instead of nesting layouts.
        if (view instanceof FrameLayout && view.getId() == Constant.WRAPPER_VIEW_ID) {
            View oldNativeAdView = view.findViewById(ID_FACEBOOK_NATIVE_VIEW);
            if (oldNativeAdView != null) {
                ViewGroup parent = (ViewGroup) view;
                int index = parent.indexOfChild(oldNativeAdView);
                parent.removeView(oldNativeAdView);
                ViewGroup frameLayout = (ViewGroup) oldNativeAdView;
                View convertView = frameLayout.getChildAt(0);
                if (convertView != null) {
                    frameLayout.removeView(convertView);
                    parent.addView(convertView, index);
                }
            }
        }
    }


    @Override
    public void prepare(View view, FacebookNativeAd facebookNativeAd) {
        // Passes no extra clickable views, so the click-list choice below applies.
        prepare(view, null, facebookNativeAd);
    }

    @Override
    public void prepare(View view, List<View> views, FacebookNativeAd facebookNativeAd) {
        if (view == null) {
            return;
        }

        NativeAd nativeAd = facebookNativeAd.getNativeAd();
        if (nativeAd != null) {
            if (views == null || views.size() == 0) {
                // With no click list, only the call-to-action is passed as clickable when
                // renderAdView has set one; otherwise the form without a click list is used.
                if (facebookNativeAd.getActionButton() != null) {
                    nativeAd.registerViewForInteraction(view, facebookNativeAd.getMediaView(),
                            facebookNativeAd.getAdIconView(),
                            Collections.singletonList(facebookNativeAd.getActionButton()));
                } else {
                    nativeAd.registerViewForInteraction(view, facebookNativeAd.getMediaView(),
                            facebookNativeAd.getAdIconView());
                }
            } else {
                // A caller-supplied click list takes priority over the action button.
                nativeAd.registerViewForInteraction(view, facebookNativeAd.getMediaView(),
                        facebookNativeAd.getAdIconView(), views);
            }
        }
        // Impression tracking starts even when the NativeAd is null.
        setRecordImpression(view, facebookNativeAd);
    }

    @Override
    public void setViewBinder(AmberViewBinder viewBinder) {
        this.mViewBinder = viewBinder;
    }

    @Override
    public void setRecordImpression(View view, final FacebookNativeAd nativeAd) {
        // Each prepare call, including every refresh redraw, creates its own tracker for the view.
        AmberImpressionTracker tracker = new AmberImpressionTracker(view.getContext());
        tracker.addView(view, new AmberImpressionInterface() {
            @Override
            public void setImpressionRecorded() {
                // Reports the show through the listener given to the constructor.
                listener.onAdShow(nativeAd);
            }

            @Override
            public boolean isImpressionRecorded() {
                // Always reports that no impression has been recorded yet.
                return false;
            }

            @Override
            public void recordImpression(View view) {

            }

            @Override
            public int getImpressionMinPercentageViewed() {
                // Share of the view that must be visible before the tracker counts an impression.
                return 50;
            }

            @Override
            public int getImpressionMinTimeViewed() {
                // Minimum time on screen the tracker requires, together with the 50 percent
                // threshold.
                return 1000;
            }
        });
    }
}
