/*
 * Builds the rationale dialog and the permanently-denied dialog through one show method. Either
 * button hands the same chain back to the UIResponder: positive calls onAccept and negative calls
 * onRefuse.
 */
package v3.arch.permissions

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager

/**
 * The default rationale and permanently-denied dialogs. Null texts fall back to the permissions'
 * labels and the system's OK / Cancel.
 */
class UIProfile {

    fun onRationale(activity: Activity, responder: UIResponder, chain: Chain) {
        show(activity, chain.rationaleArgs, responder, chain)
    }

    /**
     * Accepting opens the app's settings page.
     */
    fun onPermanentlyDenied(activity: Activity, responder: UIResponder, chain: Chain) {
        show(activity, chain.permanentlyDeniedArgs, responder, chain)
    }

    private fun show(activity: Activity, args: Arguments?, responder: UIResponder, chain: Chain) {
        val pm = activity.packageManager
        // Theme 0 makes the builder use the activity's default dialog theme. The dialog is not
        // cancelable, so only its two buttons can close it, and one of the responder's callbacks
        // always runs.
        AlertDialog.Builder(activity, args?.theme ?: 0)
            .setTitle(args?.title)
            .setMessage(args?.description ?: chain.permissions.joinToString("\n") {
                // With no description, each permission's installed label goes on its own line. A
                // name the package manager does not know is shown as it stands.
                try {
                    pm.getPermissionInfo(it, 0).loadLabel(pm)
                } catch (e: PackageManager.NameNotFoundException) {
                    it
                }
            })
            .setPositiveButton(args?.positive ?: activity.getString(android.R.string.ok)) { _, _ -> responder.onAccept(chain) }
            .setNegativeButton(args?.negative ?: activity.getString(android.R.string.cancel)) { _, _ -> responder.onRefuse(chain) }
            .setCancelable(false)
            .show()
    }
}
