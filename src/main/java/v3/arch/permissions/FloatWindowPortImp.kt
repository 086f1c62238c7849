/*
 * Builds the overlay-permission port named floatWindow with priority 60, matched by
 * FloatWindowMatcher. The checker installed in init picks a strategy by device and API level:
 * app-ops checks for isMeizuPhone() at any level and for listed devices below API 23, and
 * Settings.canDrawOverlays elsewhere on 23 and up. The scheduler opens a vendor settings page or
 * the platform screen and reports Pending. The reflected AppOpsManager.checkOp method is looked up
 * once and cached in mCheckOpMethod for the fallback path.
 */
package v3.arch.permissions

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.provider.Settings

import arch.talent.permissions.HuaWei
import arch.talent.permissions.MeiZu
import arch.talent.permissions.OPPO
import arch.talent.permissions.QiKu
import arch.talent.permissions.XiaoMi
import arch.talent.permissions.getManufacturer
import arch.talent.permissions.getPhoneType
import arch.talent.permissions.isMeizuPhone
import arch.talent.permissions.isXiaoMiPhone

import java.lang.reflect.Method

class FloatWindowPortImp : FeaturePermissionPortImpl("floatWindow", 60, FloatWindowMatcher) {

    /**
     * Each entry is tested as a substring of getManufacturer() in the checker's below-API-23
     * branch.
     */
    private val featureDevices = arrayOf(
            "HUAWEI",
            "MEIZU",
            "OPPO",
            "QIKU",
            "360",
            "VIVO",
            "XIAOMI"
    )


    init {
        // The when takes the first branch that holds. isMeizuPhone() at any level and listed
        // devices below API 23 use internalCheckPermission, with any throwable mapped to false.
        // Other devices on 23 and up use Settings.canDrawOverlays, and the remaining devices below
        // 23 are reported as granted.
        checker { context, _, _ ->

            when {
                isMeizuPhone() -> {
                    try {
                        internalCheckPermission(context)
                    } catch (ex: Throwable) {
                        false
                    }
                }
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (featureDevices.any { getManufacturer().contains(it) } || isXiaoMiPhone()) -> {
                    try {
                        internalCheckPermission(context)
                    } catch (ex: Throwable) {
                        false
                    }
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isMeizuPhone() -> {

                    Settings.canDrawOverlays(context)
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context) -> {
                    false
                }
                else -> {
                    true
                }

            }
        }
        // Any failure to open a vendor page falls back to the standard overlay settings screen
        // (below API 23, which has none, the app-details screen).
        // The result is always Pending, so the outcome comes back through the activity result for
        // requestCode.
        scheduler { holder, _, _, requestCode ->
            try {
                goFloatWindowPermissionByDevice(holder, requestCode)
            } catch (e: Throwable) {
                applyInternal(holder, requestCode)
            }
            Pending
        }
    }

    /**
     * Fallback check: invokes the cached checkOp by reflection with the fixed op number, the
     * calling uid and the package name. It returns false if the method could not be found and true
     * only for MODE_ALLOWED.
     */
    @SuppressLint("PrivateApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun hasFloatPermissionReflection(context: Context): Boolean {
        ensureCheckOPMethod()

        if (mCheckOpMethod == null) return false

        val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

        val result = mCheckOpMethod!!.invoke(manager, 24, android.os.Binder.getCallingUid(), context.packageName) as Int

        return result == AppOpsManager.MODE_ALLOWED
    }

    private fun ensureCheckOPMethod() {
        if (mCheckOpMethod == null) {
            synchronized(this) {
                if (mCheckOpMethod == null) {
                    try {
                        mCheckOpMethod = AppOpsManager::class.java.getDeclaredMethod("checkOp", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
                    } catch (e: NoSuchMethodException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Below API 19 the result is always true. From 19 on, checkPermission throws for anything
     * other than an allowed mode, so denials and failures both reach the reflective check, which
     * gives the final answer.
     */
    private fun internalCheckPermission(context: Context): Boolean {
        val aboveApiLevel19 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        return if (aboveApiLevel19) {
            try {
                checkPermission(context)
            } catch (e: Throwable) {
                hasFloatPermissionReflection(context)
            }

        } else {
            true
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun checkPermission(context: Context): Boolean {
        val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // A mode other than allowed is signalled by throwing rather than returning false, so
        // internalCheckPermission goes on to the reflective check.
        if (manager.checkOp("android:system_alert_window", Binder.getCallingUid(), context.packageName) != AppOpsManager.MODE_ALLOWED) {
            throw UnsupportedOperationException()
        }
        return true
    }

    private fun startActivity(holder: HolderTarget, intent: Intent, requestCode: Int) {
        holder.startActivityForResult(intent, requestCode)
    }

    /**
     * On API 23 and up only phone type 1 still gets its vendor page, and other types go to
     * applyInternal. Below 23, types 1 to 5 each go to their vendor helper's goOverLayerSettings
     * and any other type to applyInternal. An exception from a helper reaches the scheduler, which
     * then calls applyInternal.
     */
    private fun goFloatWindowPermissionByDevice(starter: HolderTarget, requestCode: Int) {
        val phoneType = getPhoneType()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && phoneType != 1) {
            // api 23 以上权限控制交由原生控制
            applyInternal(starter, requestCode)
            return
        }
        when (phoneType) {

            1 -> MeiZu.goOverLayerSettings(starter, requestCode)


            2 -> HuaWei.goOverLayerSettings(starter, requestCode)


            3 -> OPPO.goOverLayerSettings(starter, requestCode)

            4 -> QiKu.goOverLayerSettings(starter, requestCode)

            5 -> XiaoMi.goOverLayerSettings(starter, requestCode)

            else -> applyInternal(starter, requestCode)

        }
    }

    /**
     * Throws when the holder reports no package name. The package: URI points the settings screen
     * at this app's own entry.
     */
    private fun applyInternal(target: HolderTarget, requestCode: Int) {
        val packageName = target.getPackageName()!!
        // Reads the action constant by reflection; the overlay action exists from API 23 on, so
        // older devices get the app-details action.
        val field = Settings::class.java.getDeclaredField(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) "ACTION_MANAGE_OVERLAY_PERMISSION" else "ACTION_APPLICATION_DETAILS_SETTINGS")
        val intent = Intent(field.get(null).toString())
        intent.data = Uri.parse("package:$packageName")
        startActivity(target, intent, requestCode)
    }

    /**
     * Holds the reflected AppOpsManager.checkOp; it is filled by ensureCheckOPMethod and stays
     * null while the lookup has not succeeded.
     */
    @Volatile
    private var mCheckOpMethod: Method? = null

}
