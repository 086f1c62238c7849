/*
 * Decides, for each ad impression, whether to report it to the Drarerex SDK, and keeps this
 * device's latest block verdict. init validates two thresholds and starts Drarerex only when
 * blocking or sampling is active. requestBlockStatus asks Drarerex for a verdict and stores it
 * through a wrapper listener. sendImpression then drops impressions for a blocked user, samples
 * the rest by the upload threshold, and builds the Drarerex impression from the ad's type, its ids
 * and device data. The verdict starts as false, so impressions can be sent before any status
 * request completes.
 */
package com.dorroto.sdk.amberadsdk.drarerex;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.renrafen.lib.config.GlobalConfig;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.lib.statistical.facebook.FacebookEvent;
import com.renrafen.lib.tools.MD5Util;
import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.dorroto.sdk.amberadsdk.AmberAdSdkImpl;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.core.IBannerAd;
import com.dorroto.sdk.amberadsdk.ad.core.IInterstitialAd;
import com.dorroto.sdk.amberadsdk.ad.core.IMultiAd;
import com.dorroto.sdk.amberadsdk.ad.core.INativeAd;
import com.dorroto.sdk.amberadsdk.ad.core.IRewardVideoAd;
import com.dorroto.sdk.amberadsdk.analytics.AdAnalyticsUtils;
import com.dorroto.sdk.amberadsdk.data.AdRequestData;
import com.dorroto.sdk.amberadsdk.statistical.AdsStatisticalManager;
import com.dorroto.sdk.amberadsdk.utils.IdUtil;
import com.drarerex.pxsdk.BlockingParameters;
import com.drarerex.pxsdk.BlockingStatusListener;
import com.drarerex.pxsdk.Impression;
import com.drarerex.pxsdk.Drarerex;
import com.drarerex.pxsdk.DrarerexConfig;

import java.util.Map;
import java.util.Random;

/**
 * Process-wide singleton that gates ad impression reporting to Drarerex and caches the latest
 * block verdict; sendImpression reads that verdict and skips upload when it is true.
 */
public class DrarerexManager {
    /**
     * Created eagerly when the class is first used, so GlobalConfig and AmberAdSdk must already be
     * set up at that moment for the constructor's reads to work.
     */
    private static final DrarerexManager sInstance = new DrarerexManager();
    private Random mRandom = new Random();
    private Context mContext;
    private boolean mEnableBlockFunction;
    /**
     * Fraction of impressions to upload, from 0 to 1, where 0 turns sampling off.
     */
    private float mUploadImpressionThreshold;
    /**
     * Passed to Drarerex as its threshold, and held at 1.0 whenever blocking is disabled.
     */
    private double mBlockThreshold;

    /**
     * Written only by the wrapper listener in requestBlockStatus; it stays false until a verdict
     * arrives and goes back to false while blocking is off.
     */
    private boolean isBlockedUser;

    public static DrarerexManager getInstance() {
        return sInstance;
    }

    private DrarerexManager() {
        mContext = GlobalConfig.getInstance().getGlobalContext();
        Drarerex.setLogLevel(AmberAdSdk.getInstance().isTestAd() ? Drarerex.LogLevel.DEBUG : Drarerex.LogLevel.NONE);
    }

    public void init(double blockThreshold, float uploadImpressionThreshold) {
        // Blocking is on only for a threshold in [0.1, 1.0]; for example, 0.05 or 1.2 disables it
        // and stores 1.0 as the threshold.
        boolean enableBlockFunction = 0.1 <= blockThreshold && blockThreshold <= 1.0;
        mEnableBlockFunction = enableBlockFunction;
        mBlockThreshold = enableBlockFunction ? blockThreshold : 1.0;
        // Out-of-range sampling rates such as -0.2 or 1.5 become 0, which turns upload off instead
        // of clamping to the nearest bound.
        if (uploadImpressionThreshold < 0 || uploadImpressionThreshold > 1.0) {
            uploadImpressionThreshold = 0f;
        }
        mUploadImpressionThreshold = uploadImpressionThreshold;
        // The Drarerex SDK is initialized only when at least one feature is active, so with both
        // off no Drarerex calls are set up here.
        if (enableBlockFunction || uploadImpressionThreshold > 0f) {
            DrarerexConfig drarerexConfig = new DrarerexConfig.Builder("DRAREREX_USERNAME_PLACEHOLDER", "DRAREREX_PASSWORD_PLACEHOLDER")
                    .setThreshold(mBlockThreshold)
                    .build();
            Drarerex.initialize(drarerexConfig);
        }
    }

    public void requestBlockStatus(final OnBlockStatusListener onBlockStatusListener, boolean sendEvent) {
        // The wrapper stores the verdict before it calls the caller's listener, so by then
        // sendImpression already uses the new value; a null caller listener is allowed.
        OnBlockStatusListener listener = new OnBlockStatusListener() {
            @Override
            public void onBlockStatus(boolean isBlocked) {
                isBlockedUser = isBlocked;
                if (onBlockStatusListener != null) {
                    onBlockStatusListener.onBlockStatus(isBlocked);
                }
            }
        };
        if (mEnableBlockFunction) {
            BlockingParameters.Builder builder = new BlockingParameters.Builder();
            // getAndroidId never returns an empty value, so the device id is always set.
            builder.setDeviceId(getAndroidId());
            String userAgent = AmberAdSdkImpl.getInnerInstance().getUserAgent();
            // The user agent is set only when it is non-empty; otherwise Drarerex gets the device
            // id alone.
            if (!TextUtils.isEmpty(userAgent)) {
                builder.setUserAgent(userAgent);
            }
            // sendEvent only controls whether the delegate logs the verdict to analytics, and the
            // verdict is stored either way.
            Drarerex.requestBlockStatus(builder.build(), new BlockingStatusListenerDelegate(listener, sendEvent));
        } else {
            // With blocking disabled, the answer arrives at once on the caller's thread and clears
            // any earlier block verdict.
            listener.onBlockStatus(false);
        }
    }

    public void sendImpression(IAd ad) {
        if (isBlockedUser) {
            return;
        }

        if (!isUploadImpression()) {
            return;
        }

        sendImpression(ad, getAndroidId());
    }

    /**
     * Draws i from 0..99 and passes when i + 1 <= 100 * threshold; for example, 0.25 gives a
     * cutoff of 25, so i = 0..24 pass, which is 25 of 100, and 1.0 always passes.
     */
    private boolean isUploadImpression() {
        if (mUploadImpressionThreshold == 0f) {
            return false;
        }

        int i = mRandom.nextInt(100);
        return i + 1 <= 100 * mUploadImpressionThreshold;
    }

    /**
     * Uses IdUtil.getDeviceAdID, then falls back to IdUtil.getDeviceId, then to the literal
     * "NULL", so callers always get a non-empty string.
     */
    private String getAndroidId() {
        String androidId = IdUtil.getDeviceAdID(mContext);
        if (TextUtils.isEmpty(androidId)) {
            androidId = IdUtil.getDeviceId(mContext);
        }

        if (TextUtils.isEmpty(androidId)) {
            androidId = "NULL";
        }
        return androidId;
    }

    private void sendImpression(IAd ad, String androidId) {
        // Stays empty for ad types or banner size codes not matched below, because only 1001 and
        // 1003 map to a size.
        String szie = "";
        // IMultiAd is checked first, so an ad that also implements another interface here takes
        // this branch.
        if (ad instanceof IMultiAd) {
            int bannerSize = ((IMultiAd) ad).getBannerSize();
            switch (bannerSize) {
                case 1001:
                    szie = "320x50";
                    break;
                case 1003:
                    szie = "300x250";
                    break;
            }
        } else if (ad instanceof INativeAd) {
            szie = "300x250";
        } else if (ad instanceof IBannerAd) {
            int bannerSize = ((IBannerAd) ad).getBannerSize();
            switch (bannerSize) {
                case 1001:
                    szie = "320x50";
                    break;
                case 1003:
                    szie = "300x250";
                    break;
            }
        } else if (ad instanceof IInterstitialAd || ad instanceof IRewardVideoAd) {
            szie = "320x480";
        }

        // The package name goes under two keys and the device id under kv19 and kv3. kv11 is an
        // MD5 of the current millis joined to the device id, so it changes between impressions.
        // The video flag is true only for reward video ads.
        Impression.Builder builder = new Impression.Builder("amw")
                .setParameter("kv18", mContext.getPackageName())
                .setParameter("kv25", mContext.getPackageName())
                .setParameter("caid", ad.getSdkPlacementId())
                .setParameter("kv1", szie).setParameter("kv19", androidId)
                .setParameter("kv28", android.os.Build.MODEL).setParameter("kv11", MD5Util.MD5(System.currentTimeMillis() + androidId))
                .setParameter("kv12", ad.getAmberPlacementId())
                .setParameter("paid", String.valueOf(ad.getAdPlatformId()))
                .setParameter("kv7", ad.getAmberAppId())
                .setParameter("kv3", androidId)
                .setIsVideo(ad instanceof IRewardVideoAd)
                .setParameter("kv44", "autoplay");
        Drarerex.sendImpression(builder.build());
    }

    /**
     * Translates Drarerex's three callbacks into a boolean; an error counts as not blocked, so a
     * failed check does not suppress impressions.
     */
    private class BlockingStatusListenerDelegate implements BlockingStatusListener {

        /**
         * When false, callbacks still reach the listener, but no analytics event is sent.
         */
        private boolean mSendEvent;
        private OnBlockStatusListener mOnBlockStatusListener;

        public BlockingStatusListenerDelegate(OnBlockStatusListener onBlockStatusListener, boolean sendEvent) {
            mOnBlockStatusListener = onBlockStatusListener;
            mSendEvent = sendEvent;
        }

        @Override
        public void onAllow() {
            sendEvent(mSendEvent, "allow");
            if (mOnBlockStatusListener != null) {
                mOnBlockStatusListener.onBlockStatus(false);
            }
        }

        @Override
        public void onBlock() {
            sendEvent(mSendEvent, "block");
            if (mOnBlockStatusListener != null) {
                mOnBlockStatusListener.onBlockStatus(true);
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            sendEvent(mSendEvent, "error");
            if (mOnBlockStatusListener != null) {
                mOnBlockStatusListener.onBlockStatus(false);
            }
        }

        /**
         * Sends one event name and one parameter map to two trackers: the Facebook event type and
         * the ads tracker with type 32.
         */
        private void sendEvent(boolean sendEvent, String blockStatus) {
            if (sendEvent) {
                // Starts from the shared analytics parameters and adds block_status, which is
                // allow, block or error.
                Map<String, String> commParaMap = AdAnalyticsUtils.getDefaultHashMap(mContext);
                commParaMap.put("block_status", blockStatus);
                StatisticalManager.getInstance().sendEvent(mContext, FacebookEvent.TYPE, "ad_drarerex_block_status", commParaMap);
                AdsStatisticalManager.getInstance().sendEvent(mContext, 32, "ad_drarerex_block_status", commParaMap);
            }
        }
    }

    /**
     * Receives true only after Drarerex calls onBlock; the error path and the disabled path both
     * give false.
     */
    public interface OnBlockStatusListener {
        void onBlockStatus(boolean isBlocked);
    }

    /**
     * A missing configure block leaves the current settings alone, but a missing Drarerex section
     * passes zeros, which disables both blocking and impression upload.
     */
    public static void updatePixlateConfigStrategy(AdRequestData adRequestData) {
        if (adRequestData == null || adRequestData.getConfigure() == null) {
            return;
        }

        // Written with the full name because the Drarerex SDK's DrarerexConfig is imported under
        // the same simple name.
        com.dorroto.sdk.amberadsdk.data.DrarerexConfig drarerexConfig = adRequestData.getConfigure().getDrarerexConfig();
        AmberAdSdk.getInstance().setDrarerexThreshold(
                drarerexConfig == null ? 0 : drarerexConfig.getBlockThreshold(),
                drarerexConfig == null ? 0 : drarerexConfig.getUploadImpressionThreshold());
    }
}
