package arch.talent.permissions

import android.content.Intent
import v3.arch.permissions.HolderTarget

object MeiZu : Basic() {

    /**
     * Case-insensitive substring match on the manufacturer string.
     */
    override val isDevice: Boolean
        get() = manufacturer.contains("MEIZU")

    /**
     * Flyme keeps the floating-window switch on the app's security page, which takes the package
     * name under the extra key "packageName".
     */
    override fun goOverLayerSettings(starter: HolderTarget, requestCode: Int) {
        val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
        // Both the action and an explicit class are set. A ROM without this activity fails only
        // when it is started.
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity")
        intent.putExtra("packageName", starter.packageName)
        starter.startActivityForResult(intent, requestCode)
    }
}
