package com.dorroto.sdk.amberadsdk.analytics

import android.content.Context
import android.os.Build
import com.dorroto.sdk.amberadsdk.module.ModuleConfig

/**
 * Parameters every SDK event carries.
 */
object AdAnalyticsUtils {

    /**
     * A new map each call, so callers add their own keys to it.
     */
    @JvmStatic
    fun getDefaultHashMap(context: Context): HashMap<String, String?> {
        val map = HashMap<String, String?>()
        map["app_package"] = context.packageName
        // versionName can be null, which is why the map's values are nullable.
        map["app_version"] = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        map["sdk_version_code"] = ModuleConfig.getInstance().maxVersionCodeStr
        // The API level as a number, e.g. "30", not the release name.
        map["os_version"] = Build.VERSION.SDK_INT.toString()
        map["device_model"] = Build.MODEL
        return map
    }
}
