/*
 * Fetches the ad configuration on a new background thread for each call. load starts the thread.
 * loadNow sends the GET request, rejects an empty body, parses the body with Gson into
 * AdRequestData and records each step in AdConfigTimeStatistical. It then posts either onLoaded or
 * onFailure to the main looper through the shared handler. Each return path of loadNow posts one
 * callback, so the caller always hears back on the main thread.
 */
package com.dorroto.sdk.amberadsdk.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.utils.AdConfigTimeStatistical;
import com.google.gson.Gson;
import com.renrafen.lib.config.GlobalConfig;
import com.renrafen.lib.net.Method;
import com.renrafen.lib.net.NetManager;
import com.renrafen.lib.net.Params;

/**
 * Loads the ad configuration (AdRequestData) from the mediation config host, off the main thread,
 * and answers on the main thread.
 */
public class AdConfigLoader {
    /**
     * Slot of the mediation config host (cfg-mediation) in the app's domain config.
     */
    private static final int CONFIG_DOMAIN_INDEX = 2;
    private static final String CONFIG_PATH = "/mediation/config";
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onLoaded(AdRequestData adRequestData);

        /**
         * No answer, or one that is not a configuration.
         */
        void onFailure(String reason);
    }

    /**
     * A null placementId asks for the app's settings only, with no chain.
     */
    public static void load(final Context context, final String appId, final String placementId,
            final int adTypeId, final Callback callback) {
        // A thread per call keeps the network request off the caller's thread; concurrent loads
        // run side by side without sharing state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadNow(context, appId, placementId, adTypeId, callback);
            }
        }, "AdConfigLoader").start();
    }

    private static void loadNow(Context context, String appId, String placementId, int adTypeId,
            final Callback callback) {
        AdConfigTimeStatistical statistical = new AdConfigTimeStatistical(context);
        String body;
        try {
            String url = GlobalConfig.getInstance().getDomainConfig().getDomainUrl(CONFIG_DOMAIN_INDEX)
                    + CONFIG_PATH;
            // placement_id is passed as given, null included, while the ad type id is turned into
            // its decimal string.
            Params params = Params.create("app_id", appId, "ad_type", String.valueOf(adTypeId))
                    .set("placement_id", placementId);
            body = NetManager.getInstance().fastRequestString(context, url, Method.GET, null, params);
        } catch (RuntimeException e) {
            // A request that throws is treated the same as no answer, so it falls into the
            // empty-body failure path below.
            body = null;
        }
        // Both null and an empty string count as no answer, and the load step is marked failed
        // before the failure is posted.
        if (TextUtils.isEmpty(body)) {
            statistical.onLoadFailure("no answer");
            postFailure(callback, "ad config not loaded");
            return;
        }
        // Load success is recorded before parsing, so a body that fails to parse still counts as
        // answered and is reported as a parse failure instead.
        statistical.onLoadSuccess();
        AdRequestData adRequestData;
        try {
            adRequestData = new Gson().fromJson(body, AdRequestData.class);
        } catch (RuntimeException e) {
            adRequestData = null;
        }
        // Both a Gson exception and a null result from Gson end here, with the same failure
        // message.
        if (adRequestData == null) {
            statistical.onParseFailure("not a configuration");
            postFailure(callback, "ad config not parsed");
            return;
        }
        statistical.onParseSuccess();
        // A final copy is needed because the anonymous Runnable below captures it.
        final AdRequestData result = adRequestData;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(result);
            }
        });
    }

    /**
     * Failures are posted to the main looper too, so onFailure runs on the same thread as
     * onLoaded.
     */
    private static void postFailure(final Callback callback, final String reason) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(reason);
            }
        });
    }
}
