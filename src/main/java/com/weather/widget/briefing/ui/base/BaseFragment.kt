/*
 * Base fragment that tracks whether it is visible through hide and show changes, and forwards
 * location-permission requests to its host BaseActivity. getParent looks up a callback interface,
 * checking the parent fragment before the activity.
 */
package com.weather.widget.briefing.ui.base

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    protected var userVisible: Boolean = true

    protected fun <T> getParent(callbackInterface: Class<T>): T {
        return (if (callbackInterface.isInstance(parentFragment)) {
            parentFragment
        } else if (callbackInterface.isInstance(activity)) {
            activity
        } else {
            null
        }) as T
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // userVisible starts true and changes only here. The isAdded check keeps it false when a
        // detached fragment is shown.
        userVisible = !hidden && isAdded
    }

    /**
     * requireActivity throws if the fragment is not attached, and the cast fails unless the host
     * extends BaseActivity.
     */
    fun requestLocatePermission(requestCode: Int, permissionOk: (() -> Unit)? = null, permissionGranted: (() -> Unit)? = null) {
        (requireActivity() as BaseActivity).requestLocatePermission(requestCode, permissionOk, permissionGranted)
    }
}
