/*
 * Turns each paid-ad revenue report into analytics events: the raw value is logged, then two
 * running totals in micros are updated and persisted through AdMobPreference. The AC25 total only
 * grows during the first day after the SDK's first-open time, and each of its fixed threshold
 * events fires once ever. The AC30 total fires an event carrying the accumulated sum each time it
 * reaches 0.05, then restarts from zero. Both totals are loaded from preferences once, when the
 * singleton is built, and the public entry is synchronized so concurrent reports do not interleave
 * updates.
 */
package com.dorroto.sdk.amberadsdk.admob.value;

import android.os.Bundle;

import com.dorroto.sdk.amberadsdk.AmberAdSdk;
import com.google.android.gms.ads.AdValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

/**
 * 上报AC25/AC30的广告收益事件
 */
public class AdMobAdValueUploadManager {

    @Retention(RetentionPolicy.SOURCE)
    public @interface AC25Define {
        String TYPE_0_05 = "user_ad_value_ac25_05";
        String TYPE_0_1 = "user_ad_value_ac25_1";
        String TYPE_0_15 = "user_ad_value_ac25_15";
        String TYPE_0_2 = "user_ad_value_ac25_2";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AdValueDefine {
        /**
         * Thresholds are in micros, where one currency unit is 1,000,000 micros, so 50 * 1000 =
         * 50000 micros is 0.05 USD.
         */
        long VALUE_0_05 = 50 * 1000;//0.05
        long VALUE_0_1 = 100 * 1000;//0.1
        long VALUE_0_15 = 150 * 1000;//0.15
        long VALUE_0_2 = 200 * 1000;//0.2
    }

    private static final AdMobAdValueUploadManager sInstance = new AdMobAdValueUploadManager();
    /**
     * Divisor that converts micros to currency units, e.g. 125000 / 1000000 = 0.125.
     */
    private final double MILLION_UNIT = 1000000.f;

    /**
     * In-memory copies of the persisted totals; every change is written back so the totals survive
     * restarts.
     */
    private long mAC25AdValueMicros;
    private long mAC30AdValueMicros;

    public static AdMobAdValueUploadManager getInstance() {
        return sInstance;
    }

    private AdMobAdValueUploadManager() {
        mAC25AdValueMicros = AdMobPreference.get().getAC25AdValueMicros();
        mAC30AdValueMicros = AdMobPreference.get().getAC30AdValueMicros();
    }

    public synchronized void sendUserACAdValue(AdValue adValue) {
        // Only USD is counted because the thresholds and totals are in USD micros; null and any
        // other currency are dropped without any event.
        if (adValue == null || !"USD".equalsIgnoreCase(adValue.getCurrencyCode())) {
            return;
        }
        //上报本次广告收益，AC25和AC30也都上报
        Bundle bundle = new Bundle();
        bundle.putDouble(AnalyticsEvent.EventParmas.VALUE, adValue.getValueMicros() / MILLION_UNIT);
        bundle.putString(AnalyticsEvent.EventParmas.CURRENCY, adValue.getCurrencyCode());
        AnalyticsEvent.onEvent(AnalyticsEvent.EventName.USER_AD_VALUE_NEW, bundle);
        //发送通用收益区间
        sendAC25AdValue(adValue);

        //发送更新后的收益区间
        sendAC30AdValue(adValue);
    }


    private void sendAC25AdValue(AdValue adValue) {
        long duration = System.currentTimeMillis() - AmberAdSdk.getInstance().getFirstOpenTime();
        // Once more than a day has passed since first open, the value is not added to the AC25
        // total and no threshold is checked.
        if (duration > TimeUnit.DAYS.toMillis(1L)) {//上报超过一天，不报
            return;
        }
        mAC25AdValueMicros += adValue.getValueMicros();
        AdMobPreference.get().updateAC25AdValueMicros(mAC25AdValueMicros);
        // These checks are independent, not else-if, so one value can cross several thresholds at
        // once: 40000 plus 70000 gives 110000 micros, which fires both the 0.05 and 0.1 events if
        // neither was sent before. Each sent flag is stored before its event is logged.
        if (mAC25AdValueMicros >= AdValueDefine.VALUE_0_05) {//累计达到0.05，发送一次事件给AC
            if (!AdMobPreference.get().hasSendAc25Type(AC25Define.TYPE_0_05)) {
                AdMobPreference.get().updateAc25Type(AC25Define.TYPE_0_05);
                AnalyticsEvent.onEvent(AC25Define.TYPE_0_05);
            }
        }
        if (mAC25AdValueMicros >= AdValueDefine.VALUE_0_1) {//累计达到0.1，发送一次事件给AC
            if (!AdMobPreference.get().hasSendAc25Type(AC25Define.TYPE_0_1)) {
                AdMobPreference.get().updateAc25Type(AC25Define.TYPE_0_1);
                AnalyticsEvent.onEvent(AC25Define.TYPE_0_1);
            }
        }
        if (mAC25AdValueMicros >= AdValueDefine.VALUE_0_15) {//累计达到0.15，发送一次事件给AC
            if (!AdMobPreference.get().hasSendAc25Type(AC25Define.TYPE_0_15)) {
                AdMobPreference.get().updateAc25Type(AC25Define.TYPE_0_15);
                AnalyticsEvent.onEvent(AC25Define.TYPE_0_15);
            }
        }
        if (mAC25AdValueMicros >= AdValueDefine.VALUE_0_2) {//累计达到0.2，发送一次事件给AC
            if (!AdMobPreference.get().hasSendAc25Type(AC25Define.TYPE_0_2)) {
                AdMobPreference.get().updateAc25Type(AC25Define.TYPE_0_2);
                AnalyticsEvent.onEvent(AC25Define.TYPE_0_2);
            }
        }
    }

    private void sendAC30AdValue(AdValue adValue) {
        mAC30AdValueMicros += adValue.getValueMicros();
        // Example: 30000 then 30000 micros gives 60000, so an event with value 0.06 is logged and
        // the total restarts at 0. The amount over 0.05 goes into that event rather than being
        // carried over.
        if (mAC30AdValueMicros >= AdValueDefine.VALUE_0_05) {
            //上报累计的总收益
            Bundle bundle = new Bundle();
            bundle.putDouble(AnalyticsEvent.EventParmas.VALUE, mAC30AdValueMicros / MILLION_UNIT);
            bundle.putString(AnalyticsEvent.EventParmas.CURRENCY, adValue.getCurrencyCode());
            AnalyticsEvent.onEvent(AnalyticsEvent.EventName.USER_AD_VALUE_AC30_NEW, bundle);
            mAC30AdValueMicros = 0;
        }
        // Saved whether or not an event fired, so a reset to 0 is persisted as well.
        AdMobPreference.get().updateAC30AdValueMicros(mAC30AdValueMicros);
    }
}
