/*
 * Recognises devices whose manufacturer string contains "SAMSUNG" and opens auto-start settings by
 * launching a vendor package's launch intent.
 */
package arch.talent.permissions

import v3.arch.permissions.HolderTarget

object Samsung: Basic() {
    override val isDevice: Boolean
        get() = manufacturer.contains("SAMSUNG")

    override fun goAutoStartSettings(starter: HolderTarget, requestCode: Int) {
        // The first package is tried first. Any failure, including a missing launch intent turned
        // into NullPointerException, falls through to the second package. If that also fails, its
        // exception reaches the caller.
        try {
            (starter.context ?: throw NullPointerException()).run {
                val intent = packageManager.getLaunchIntentForPackage("com.samsung.android.sm_cn") ?:
                    throw NullPointerException()
                starter.startActivityForResult(intent, requestCode)
            }
        } catch (e: Throwable) {
            (starter.context ?: throw NullPointerException()).run {
                val intent = packageManager.getLaunchIntentForPackage("com.samsung.android.sm") ?:
                    throw NullPointerException()
                starter.startActivityForResult(intent, requestCode)
            }
        }
    }

    override fun goBackgroundStartUpSettings(starter: HolderTarget, requestCode: Int) {
        TODO("not implemented")
    }
}
