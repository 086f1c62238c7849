/*
 * Adapts a support Fragment into a HolderTarget, so permission requests and activity starts go
 * through the fragment and its result callbacks.
 */
package v3.arch.permissions

import android.content.Intent
import androidx.fragment.app.Fragment

data class SupportFragmentHolder(val fragment: Fragment) :
    HolderTarget(fragment.activity, null) {
    override fun requestPermission(permissions: Array<String>, code: Int) {
        fragment.requestPermissions(permissions, code)
    }

    override fun startActivityForResult(intent: Intent, code: Int) {
        fragment.startActivityForResult(intent, code)
    }
}
