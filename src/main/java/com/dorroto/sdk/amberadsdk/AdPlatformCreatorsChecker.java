/*
 * Checks, in debuggable builds only, which ad platform creator classes are present in the app yet
 * missing from the map of integrated creators the caller passes in. check walks a fixed table of
 * platform ids and creator class names, instantiates each class by reflection, and confirms that
 * the instance reports the same id as its key. Ids whose creator loads and matches but has no
 * entry in the caller's map are collected, logged, and shown as a centered long toast posted to
 * the main thread. Load failures and id mismatches are only logged.
 */
package com.dorroto.sdk.amberadsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroto.sdk.amberadsdk.common.AdPlatformNameGetter;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AdPlatformCreatorsChecker {
    private static final String TAG = "AdPlatformChecker::";
    /**
     * Maps each known platform id to its creator class name; LinkedHashMap keeps insertion order,
     * so checks, failure logs and the warning list follow the order of the puts below.
     */
    private static final Map<Integer, String> PLATFORM_CLASSNAME_MAP = new LinkedHashMap<>();
    /**
     * Bound to the main looper so check may run on any thread while the toast is still created and
     * shown on the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    static {
        PLATFORM_CLASSNAME_MAP.put(50002, "com.dorroto.sdk.amberadsdk.admob.AdMobAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50001, "com.dorroto.sdk.amberadsdk.facebook.FacebookAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50003, "com.dorroto.sdk.amberadsdk.mopub.MoPubAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50012, "com.dorroto.sdk.amberadsdk.smaato.SmaatoAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50011, "com.dorroto.sdk.amberadsdk.pubnative.PubNativeAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50013, "com.dorroto.sdk.amberadsdk.ironsource.IronSourceAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50019, "com.dorroto.sdk.amberadsdk.chartboost.ChartBoostAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50021, "com.dorroto.sdk.amberadsdk.tt_international.TTInternationalAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50022, "com.dorroto.sdk.amberadsdk.inmobi.InMobiAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50023, "com.dorroto.sdk.amberadsdk.pubmatic.PubMaticAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50024, "com.dorroto.sdk.amberadsdk.adview.AdViewAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50025, "com.dorroto.sdk.amberadsdk.admixer.AdMixerAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50026, "com.dorroto.sdk.amberadsdk.tradplus.TradPlusAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50027, "com.dorroto.sdk.amberadsdk.applovin.AppLovinAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50028, "com.dorroto.sdk.amberadsdk.fyber.FyberAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50029, "com.dorroto.sdk.amberadsdk.criteo.CriteoAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50020, "com.dorroto.sdk.amberadsdk.unified.UnifiedAdPlatformCreator");
        PLATFORM_CLASSNAME_MAP.put(50008, "com.dorroto.sdk.amberadsdk.tt.TTAdPlatformCreator");
    }

    public static void check(final Context context,final Map<Integer, IAdPlatformCreator> integratedCreators) {
        if (context == null){
            return;
        }
        // FLAG_DEBUGGABLE is set only for debuggable builds, so a release build returns here
        // before any reflection or logging.
        final boolean isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (!isDebug){ //release版本
            return;
        }
        //debug版，做已集成未配置平台判断
        List<String> integratedNames = new ArrayList<>();
        for (Integer platformId : integratedCreators.keySet()) {
            integratedNames.add(AdPlatformNameGetter.getPlatformName(platformId));
        }
        AmberAdLog.w(String.format("%s已集成的平台 ==> %s", TAG, TextUtils.join(",", integratedNames)));
        final List<String> unConfigedNames = new ArrayList<>();
        Iterator<Map.Entry<Integer, String>> iterator = PLATFORM_CLASSNAME_MAP.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> entry = iterator.next();
            int platformId = entry.getKey();
            String className = entry.getValue();
            // A null creator covers every load problem: the class is absent, is not an
            // IAdPlatformCreator, or cannot be instantiated, and the logged reason says not found
            // in each case.
            IAdPlatformCreator creator = createAdPlatformCreatorByReflect(className);
            if (creator == null){
                logFailure(platformId,className+" not found.");
                continue;
            }

            // The instance must report the same id as its table key, otherwise the entry is
            // skipped with a mismatch log and never counted as unconfigured.
            if (creator.getAdPlatformId() != entry.getKey()){
                logFailure(platformId,"平台Id不一致");
                continue;
            }

            // Reaching here means the creator class is built into the app; only its absence from
            // the caller's map marks it as integrated but not configured.
            if (integratedCreators.get(platformId) == null){
                unConfigedNames.add(AdPlatformNameGetter.getPlatformName(platformId));
            }
        }
        if (unConfigedNames.size() > 0){
            final String warning = String.format("广告库集成发现问题\n存在已集成未配置广告平台\n请核对\n%s", TextUtils.join(",",unConfigedNames));
            // The newlines give the toast its line breaks; for the single-line log they are
            // swapped for commas.
            AmberAdLog.w(TAG+warning.replace("\n", ","));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context.getApplicationContext(), warning, Toast.LENGTH_LONG);
                    try {
                        // Looks up the platform's id for the toast's message view so multi-line
                        // text is centered; any Throwable here is caught and the toast is still
                        // shown with default alignment.
                        int messageViewId = Resources.getSystem().getIdentifier("message", "id", "android");
                        TextView textView = (TextView) toast.getView().findViewById(messageViewId);
                        textView.setGravity(Gravity.CENTER);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    toast.show();
                }
            });
        }
    }



    /**
     * Returns null for an empty name or on any exception; asSubclass throws if the loaded class is
     * not an IAdPlatformCreator, and newInstance needs an accessible no-argument constructor.
     */
    private static IAdPlatformCreator createAdPlatformCreatorByReflect(String className) {
        if (TextUtils.isEmpty(className)) return null;
        try {
            Class<? extends IAdPlatformCreator> klassCreator = Class.forName(className).asSubclass(IAdPlatformCreator.class);
            IAdPlatformCreator creator = klassCreator.newInstance();
            return creator;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void logFailure(int platformId,String reason){
        AmberAdLog.w(String.format("%s%s reflect failure.==>%s",TAG,AdPlatformNameGetter.getPlatformName(platformId),reason));
    }
}
