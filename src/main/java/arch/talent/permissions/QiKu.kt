/*
 * Opens settings screens on devices whose manufacturer string contains "QiKU" or "360". Permission
 * settings go straight to an explicit security-app entry activity and pass the app's package name
 * as an extra. Overlay settings first try the system settings overlay activity and fall back to
 * that same entry activity.
 */
package arch.talent.permissions

import android.content.ComponentName
import android.content.Intent
import v3.arch.permissions.HolderTarget

object QiKu: Basic() {

    override val isDevice: Boolean
        get() = manufacturer.contains("QiKU") || manufacturer.contains("360")


    override fun goPermissionSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.putExtra("packageName", starter.packageName)
        intent.component = ComponentName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity")
        starter.startActivityForResult(intent, requestCode)
    }

    override fun goOverLayerSettings(starter: HolderTarget, requestCode: Int) {
        val overLayParamsIntent = Intent()
        overLayParamsIntent.setClassName("com.android.settings", "com.android.settings.Settings\$OverlaySettingsActivity")
        // A missing context throws NullPointerException before either intent is checked.
        val context = starter.context?: throw NullPointerException()
        if (isIntentAvailable(overLayParamsIntent, context)) {
            starter.startActivityForResult(overLayParamsIntent, requestCode)
        } else {
            overLayParamsIntent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity")
            // When isIntentAvailable rejects both components, the caller gets
            // UnsupportedOperationException and no screen is started.
            if(isIntentAvailable(overLayParamsIntent, context))
                starter.startActivityForResult(overLayParamsIntent, requestCode)
            else throw UnsupportedOperationException("not find match intent")
        }
    }
}
