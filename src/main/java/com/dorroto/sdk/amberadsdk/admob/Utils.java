/*
 * Static helpers for AdMob ads. One computes an anchored adaptive banner size from the screen
 * width in dp. The other forwards a paid-event value to three reporting sinks in turn: the upload
 * manager, Firebase and the SDK statistics backend.
 */
package com.dorroto.sdk.amberadsdk.admob;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renrafen.lib.config.GlobalConfig;
import com.renrafen.lib.statistical.firebase.FirebaseEvent;
import com.dorroto.sdk.amberadsdk.ad.base.AbstractAd;
import com.dorroto.sdk.amberadsdk.admob.value.AdMobAdValueUploadManager;
import com.dorroto.sdk.amberadsdk.analytics.AdAnalyticsUtils;
import com.dorroto.sdk.amberadsdk.statistical.AdsStatisticalManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;

import java.util.HashMap;
import java.util.Map;

public class Utils {

  private Utils() {
  }

  /**
   * 根据设备宽度（dp）获取自适应横幅广告尺寸<br>
   *
   * @param context
   * @return
   */
  public static AdSize getAdaptiveAdSize(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics outMetrics = new DisplayMetrics();
    // Falls back to the resource display metrics when no window manager is available.
    if (windowManager != null) {
      windowManager.getDefaultDisplay().getMetrics(outMetrics);
    } else {
      outMetrics = context.getResources().getDisplayMetrics();
    }
    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;
    // Dividing pixels by density gives the width in dp, truncated; for example, 1080 px at density
    // 2.75 gives 392.
    int adWidth = (int) (widthPixels / density);

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
  }

  /**
   * 上报 admob 的展示金额<br>
   *
   * @param amberAd
   * @param adValue
   */
  public static void sendUserAdValue(AbstractAd amberAd, AdValue adValue) {
    // A null value ends the call before anything is reported.
    if (adValue == null) {
      return;
    }

    //上报出价广告的展示金额
    AdMobAdValueUploadManager.getInstance().sendUserACAdValue(adValue);

    //上报给 firebase
    Context globalContext = GlobalConfig.getInstance().getGlobalContext();
    final Map<String, String> customParams = AdAnalyticsUtils.getDefaultHashMap(globalContext);
    customParams.put("ad_style", amberAd.getAdTypeName());
    customParams.put("ad_platform", String.valueOf(amberAd.getAdPlatformId()));
    customParams.put("ad_amber_app_id", amberAd.getAmberAppId());
    customParams.put("ad_unit_id", amberAd.getAmberPlacementId());
    customParams.put("ad_placement_id", amberAd.getSdkPlacementId());
    customParams.put("ad_event_time", String.valueOf(System.currentTimeMillis()));
    customParams.put("ad_step", String.valueOf(amberAd.getAdStep()));
    customParams.put("ad_load_method", String.valueOf(amberAd.getAdLoadMethod()));
    // A Firebase failure is caught and printed, so the backend event below is still sent.
    try {
      FirebaseEvent.getInstance().sendUserAdValue(
          adValue.getValueMicros(),
          adValue.getCurrencyCode(),
          customParams
      );
    } catch (Exception e) {
      e.printStackTrace();
    }

    // 上报 SDK 后台
    Map<String, String> params = new HashMap<>(customParams);
    // The value stays in micros as AdMob gives it, millionths of the currency unit, so 1500 means
    // 0.0015.
    params.put("value", String.valueOf(adValue.getValueMicros()));
    params.put("currency", adValue.getCurrencyCode());
    //精度
    params.put("precision_type", String.valueOf(adValue.getPrecisionType()));
    // 上报广告收益
    AdsStatisticalManager.getInstance().sendEvent(globalContext,
        32,
        "lib_ad_paid",
        params);
  }
}
