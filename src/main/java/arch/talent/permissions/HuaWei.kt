/*
 * Detects Huawei devices by manufacturer name and opens the EMUI floating-window screen for
 * overlay requests. The other settings pages keep the Basic defaults.
 */
package arch.talent.permissions

import android.content.ComponentName
import android.content.Intent
import v3.arch.permissions.HolderTarget

object HuaWei : Basic() {

    override val isDevice: Boolean
        get() = manufacturer.contains("HUAWEI")

    /**
     * EMUI's floating-window manager; a missing screen throws to the caller.
     */
    override fun goOverLayerSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        // The intent carries no action, data or package name, only this explicit component.
        intent.component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity")
        starter.startActivityForResult(intent, requestCode)
    }
}
