/*
 * The androidx counterpart of HoldFragment. It passes its creation and its permission and activity
 * results to a HoldDelegate, which holds the queue-walking logic.
 */
package v3.arch.permissions

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Headless androidx fragment that runs the queued sessions of a FragmentActivity or of
 * PermissionHolderActivity.
 */
class SupportHoldFragment : Fragment() {

    private val delegate = HoldDelegate({ activity }, { SupportFragmentHolder(this) })

    fun beginCall() = delegate.beginCall()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegate ignores beginCall until ready() runs, so calls made before onCreate do
        // nothing.
        delegate.ready()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        delegate.onActivityResult(requestCode)
    }
}
