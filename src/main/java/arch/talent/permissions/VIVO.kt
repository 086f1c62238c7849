/*
 * Recognises devices whose manufacturer string contains "VIVO" and sends auto-start settings to an
 * explicit background start-up manager activity.
 */
package arch.talent.permissions

import android.content.ComponentName
import android.content.Intent
import v3.arch.permissions.HolderTarget

object VIVO : Basic() {
    override val isDevice: Boolean
        get() = manufacturer.contains("VIVO")

    override fun goAutoStartSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        intent.component = ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
        starter.startActivityForResult(intent, requestCode)
    }

    /**
     * Association-start and background start-up settings throw UnsupportedOperationException, so
     * callers must handle that for this device.
     */
    override fun goAssociationStartSettings(starter: HolderTarget, requestCode: Int) {
        throw UnsupportedOperationException()
    }

    override fun goBackgroundStartUpSettings(starter: HolderTarget, requestCode: Int) {
        throw UnsupportedOperationException()
    }
}
