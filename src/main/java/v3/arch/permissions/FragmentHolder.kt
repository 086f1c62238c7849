/*
 * Wraps a platform Fragment as a HolderTarget built from its activity, sending permission requests
 * and result-returning activity launches through the fragment itself.
 */
package v3.arch.permissions

import android.app.Fragment
import android.content.Intent

data class FragmentHolder(val fragment: Fragment) : HolderTarget(fragment.activity) {

    override fun requestPermission(permissions: Array<out String>, code: Int) {
        fragment.requestPermissions(permissions, code)
    }

    override fun startActivityForResult(intent: Intent, code: Int) {
        fragment.startActivityForResult(intent, code)
    }
}
