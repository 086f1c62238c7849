/*
 * Recognises devices whose manufacturer string contains "SONY" and opens permission settings
 * through an explicit vendor activity, passing the package name as the "packageName" extra.
 */
package arch.talent.permissions

import android.content.ComponentName
import android.content.Intent
import v3.arch.permissions.HolderTarget

object SONY: Basic() {

    override val isDevice: Boolean
        get() {
            return manufacturer.contains("SONY")
        }

    override fun goPermissionSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        intent.putExtra("packageName", starter.packageName)
        intent.component = ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity")
        starter.startActivityForResult(intent, requestCode)
    }
}
