package v3.arch.permissions

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Translucent host for requests from a context that is not an activity; it finishes when no
 * session is left.
 */
class PermissionHolderActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Runtime.sessionsManager.notifyActivityCreated()
        // After recreation the fragment manager restores the fragment. Adding it again would run a
        // second delegate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(SupportHoldFragment(), "SupportHoldFragment").commit()
        }
    }
}
