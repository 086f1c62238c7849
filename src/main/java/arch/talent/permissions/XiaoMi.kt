/*
 * Detects devices by manufacturer string or by a non-empty ro.miui.ui.version.name property and
 * opens vendor security-center screens for them. Permission settings reuse goAppSettings.
 * Background start-up settings and most overlay cases go to the permission editor, whose activity
 * depends on xMiUIVersion. Auto-start settings open an explicit management activity.
 */
package arch.talent.permissions

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import v3.arch.permissions.HolderTarget

object XiaoMi : Basic() {

    /**
     * The manufacturer check comes first, so the system property is read only when it fails.
     */
    override val isDevice: Boolean
        get() {
            return if (manufacturer.contains("XIAOMI")) {
                true
            } else !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))
        }

    override val version: String
        get() {
            // Drops the first character of the property value, so "V12" becomes "12". A missing
            // property gives "-1", and so does an empty value, because substring then throws and
            // the throw is caught.
            getSystemProperty("ro.miui.ui.version.name")?.run {
                try {
                    return substring(1)
                } catch (e: Throwable) {
                    return "-1"
                }
            }

            return "-1"
        }

    override fun goPermissionSettings(starter: HolderTarget, requestCode: Int) {
        // Permission settings here are the app settings page that Basic provides, not a vendor
        // screen.
        goAppSettings(starter, requestCode)
    }

    override fun goAssociationStartSettings(starter: HolderTarget, requestCode: Int) {
        throw UnsupportedOperationException()
    }

    override fun goBackgroundStartUpSettings(starter: HolderTarget, requestCode: Int) {
        goOtherPermissionSettings(starter, requestCode)
    }

    private fun goOtherPermissionSettings(starter: HolderTarget, requestCode: Int) {
        // Versions 8 and above open PermissionsEditorActivity, older versions
        // AppPermissionsEditorActivity, both with the given request code.
        if (xMiUIVersion >= 8) {
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            intent.putExtra("extra_pkgname", starter.packageName)
            starter.startActivityForResult(intent, requestCode)
        } else {
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
            intent.putExtra("extra_pkgname", starter.packageName)
            starter.startActivityForResult(intent, requestCode)
        }
    }

    override fun goOverLayerSettings(starter: HolderTarget, requestCode: Int) {
        val miuiVersion = xMiUIVersion
        val context = starter.context ?: throw NullPointerException()
        // Version 5 opens the standard app details page, and 6 or 7 open the older permission
        // editor. Below 5, and any other value under 8 such as -1, throws
        // UnsupportedOperationException. From 8 up, the newer editor is tried first.
        when (miuiVersion) {
            5 -> goMUV5(starter, context, requestCode)
            6, 7 -> goOtherPermissionSettings(starter, requestCode)
            else ->
                if (miuiVersion < 8) {
                    throw UnsupportedOperationException()
                } else {
                    try {
                        goOtherPermissionSettings(starter, requestCode)
                    } catch (e: Throwable) {
                        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                        intent.setPackage("com.miui.securitycenter")
                        intent.putExtra("extra_pkgname", context.packageName)
                        starter.startActivityForResult(intent, requestCode)
                    }
                }
        }
    }

    override fun goAutoStartSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        intent.component = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        starter.startActivityForResult(intent, requestCode)
    }

    private fun goMUV5(starter: HolderTarget, context: Context, requestCode: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", context.packageName, null)
        starter.startActivityForResult(intent, requestCode)
    }

}
