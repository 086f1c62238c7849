/*
 * Detects OPPO devices by manufacturer name and sends overlay requests to the ColorOS
 * floating-window list. The other settings pages keep the Basic defaults.
 */
package arch.talent.permissions

import android.content.ComponentName
import android.content.Intent
import v3.arch.permissions.HolderTarget

object OPPO : Basic() {

    override val isDevice: Boolean
        get() = manufacturer.contains("OPPO")

    /**
     * ColorOS's floating-window list; a missing screen throws to the caller.
     */
    override fun goOverLayerSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent()
        // Only an explicit component is set, and no package name travels with the intent.
        intent.component = ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity")
        starter.startActivityForResult(intent, requestCode)
    }
}
