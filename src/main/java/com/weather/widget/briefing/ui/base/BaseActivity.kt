/*
 * Base for activities that swaps in the skin-support AppCompat delegate and tracks whether
 * fragment transactions may be committed. It also offers a location-permission request whose
 * callback choice depends on the API level. On API levels above 29, requestLocatePermission stores
 * the caller's callback and records whether background location is granted. onResume then compares
 * the fresh state with that record to decide whether to run the stored callback again, so the
 * request must come first for a resume to do anything.
 */
package com.weather.widget.briefing.ui.base

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl
import androidx.core.content.ContextCompat
import arch.talent.permissions.PermissionsDog
import v3.arch.permissions.access

abstract class BaseActivity : AppCompatActivity() {

    override fun getDelegate(): AppCompatDelegate {
        // Every call returns the delegate from SkinAppCompatDelegateImpl.get instead of the
        // default AppCompat one, so AppCompat's work for this activity goes through the skin
        // library.
        return SkinAppCompatDelegateImpl.get(this, this)
    }

    /**
     * This is true from onCreate, onStart and onResume until onSaveInstanceState. Callers can
     * check it before committing fragment transactions, because commit() after the state is saved
     * throws IllegalStateException.
     */
    var isSafeToCommitTransactions: Boolean = false
        private set

    private var permissionOk: (() -> Unit)? = null
    private var requestBackLocatePermission = false
    // Background location as last seen, so a resume runs the stored callback only once it turns granted.
    private var backLocateGranted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isSafeToCommitTransactions = true
    }

    override fun onStart() {
        super.onStart()
        isSafeToCommitTransactions = true
    }

    override fun onResume() {
        super.onResume()
        isSafeToCommitTransactions = true
        // Both branches run the same callback, and requestBackLocatePermission is never set true
        // here, so in practice the stored callback runs on the first resume after background
        // location is granted.
        val granted = checkSinglePermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        if (granted && !backLocateGranted) {
            permissionOk?.invoke()
        } else if (requestBackLocatePermission) {
            permissionOk?.invoke()
        }
        // The stored value is updated after the check, so the callback fires only on a change. For
        // example, false then true invokes it, but a later true then true does not. Revoking the
        // permission resets the value to false, so a later grant fires again.
        backLocateGranted = granted
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This is cleared after super saves the state, so later commits in this lifecycle pass are
        // flagged as unsafe until the next onStart or onResume.
        isSafeToCommitTransactions = false
    }

    override fun onPause() {
        super.onPause()
    }

    fun requestLocatePermission(requestCode: Int, permissionOk: (() -> Unit)? = null, permissionGranted: (() -> Unit)? = null) {
        // On Android 10 exactly, grant calls permissionGranted while denial or an existing grant calls
        // permissionOk.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // Only fine location is requested here. The access block's onGranted and onDenied
            // lambdas pick which callback runs.
            if (!PermissionsDog.hasPermissions(this@BaseActivity, requestCode, Manifest.permission.ACCESS_FINE_LOCATION)) {
                access(Manifest.permission.ACCESS_FINE_LOCATION) {
                    onGranted { _, _, _ ->
                        permissionGranted?.invoke()
                    }
                    onDenied { _, _, _ ->
                        permissionOk?.invoke()
                    }
                }
            } else {
                permissionOk?.invoke()
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Kept so that onResume can continue once the permission state changes
            this.permissionOk = permissionOk
            // This snapshot sets the baseline for the onResume comparison. If the permission is
            // already granted at this point, later resumes will not re-run the callback.
            backLocateGranted = checkSinglePermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

            // On these API levels the grant and the denial both run the same permissionOk, so the
            // caller continues either way.
            if (!PermissionsDog.hasPermissions(this, requestCode, Manifest.permission.ACCESS_FINE_LOCATION)) {
                access(Manifest.permission.ACCESS_FINE_LOCATION) {
                    onGranted { _, _, _ ->
                        permissionOk?.invoke()
                    }
                    onDenied { _, _, _ ->
                        permissionOk?.invoke()
                    }
                }
            } else {
                permissionOk?.invoke()
            }
        } else {
            // Below API 29 this is the same flow as on API 29: a grant runs permissionGranted,
            // while a denial or an existing grant runs permissionOk.
            if (!PermissionsDog.hasPermissions(this@BaseActivity, requestCode, Manifest.permission.ACCESS_FINE_LOCATION)) {
                access(Manifest.permission.ACCESS_FINE_LOCATION) {
                    onGranted { _, _, _ ->
                        permissionGranted?.invoke()
                    }
                    onDenied { _, _, _ ->
                        permissionOk?.invoke()
                    }
                }
            } else {
                permissionOk?.invoke()
            }
        }
    }

    private fun checkSinglePermission(permission: String): Boolean {
        // This compares checkSelfPermission against PERMISSION_GRANTED, so any other result counts
        // as not granted.
        return ContextCompat.checkSelfPermission(
                this,
                permission
        ) == PackageManager.PERMISSION_GRANTED
    }
}
