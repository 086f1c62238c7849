package arch.talent.permissions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import v3.arch.permissions.HolderTarget

/**
 * Base of the vendor objects. Every settings page defaults to the system page, so a vendor only
 * overrides the pages it has its own screen for.
 */
abstract class Basic {

    /**
     * True when this vendor object matches the running device; getPhoneType asks the vendors one
     * after another in a fixed order.
     */
    abstract val isDevice: Boolean

    /**
     * The ROM version; "-1" when the vendor has none to report.
     */
    open val version: String
        get() = "-1"

    /**
     * Read again on every access and never cached; upper-cased by getManufacturer.
     */
    val manufacturer: String
        get() = getManufacturer()

    /**
     * The vendor checks' manufacturer.contains(name) ignores case, so QiKu's "QiKU" matches too.
     */
    protected fun String.contains(name: String): Boolean = contains(name, ignoreCase = true)

    /**
     * Reads a system property through the hidden SystemProperties; null when it can't be read.
     */
    fun getSystemProperty(key: String): String? {
        // SystemProperties is not public API, so it is reached by reflection. Any failure, even a
        // missing class or method, gives null instead of an exception.
        return try {
            Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
                .invoke(null, key) as? String
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * True when at least one activity resolves the intent under MATCH_DEFAULT_ONLY. A screen can
     * be checked this way before it is started.
     */
    fun isIntentAvailable(intent: Intent, context: Context): Boolean {
        return context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
    }

    fun goAppSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The details page needs a package: URI for this app, or it has no app to show.
        intent.data = Uri.fromParts("package", starter.packageName, null)
        starter.startActivityForResult(intent, requestCode)
    }

    open fun goPermissionSettings(starter: HolderTarget, requestCode: Int) {
        goAppSettings(starter, requestCode)
    }

    open fun goOverLayerSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        // The package URI points the overlay page at this app's package.
        intent.data = Uri.parse("package:${starter.packageName}")
        starter.startActivityForResult(intent, requestCode)
    }

    open fun goAutoStartSettings(starter: HolderTarget, requestCode: Int) {
        goAppSettings(starter, requestCode)
    }

    open fun goAssociationStartSettings(starter: HolderTarget, requestCode: Int) {
        goAppSettings(starter, requestCode)
    }

    open fun goBackgroundStartUpSettings(starter: HolderTarget, requestCode: Int) {
        goAppSettings(starter, requestCode)
    }
}

/**
 * Upper-case, so vendor checks compare against upper-case names.
 */
fun getManufacturer(): String = (Build.MANUFACTURER ?: "").uppercase()

fun isMeizuPhone(): Boolean = MeiZu.isDevice

fun isXiaoMiPhone(): Boolean = XiaoMi.isDevice

fun isOppoPhone(): Boolean = OPPO.isDevice

/**
 * 1 MeiZu, 2 HuaWei, 3 OPPO, 4 QiKu, 5 XiaoMi, 0 any other device.
 */
fun getPhoneType(): Int = when {
    // Order matters: the first vendor that matches wins, so a manufacturer string matching two
    // names gets the earlier number.
    isMeizuPhone() -> 1
    HuaWei.isDevice -> 2
    isOppoPhone() -> 3
    QiKu.isDevice -> 4
    isXiaoMiPhone() -> 5
    else -> 0
}

/**
 * ROMs that answer a denied read with a (blank) cursor instead of throwing.
 */
fun isSpecialApplyDevice(): Boolean = isXiaoMiPhone() || isMeizuPhone() || isOppoPhone() || VIVO.isDevice

/**
 * XiaoMi.version as a number, -1 when unknown.
 */
internal val xMiUIVersion: Int
    get() = XiaoMi.version.toIntOrNull() ?: -1
