/*
 * Recognises devices whose manufacturer string contains "SMARTISAN" and opens auto-start settings
 * through that package's launch intent. A null context or missing intent throws
 * NullPointerException.
 */
package arch.talent.permissions

import v3.arch.permissions.HolderTarget

object Smartisan: Basic() {

    override val isDevice: Boolean
        get() = manufacturer.contains("SMARTISAN")

    override fun goAutoStartSettings(starter: HolderTarget, requestCode: Int) {
        (starter.context ?: throw NullPointerException()).run {
            val intent = packageManager.getLaunchIntentForPackage("com.smartisanos.security") ?:
                throw NullPointerException()
            starter.startActivityForResult(intent, requestCode)
        }
    }
}
