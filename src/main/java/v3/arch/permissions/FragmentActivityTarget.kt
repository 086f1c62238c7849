/*
 * Wraps a FragmentActivity as a ClientTarget, passing the activity to the parent.
 */
package v3.arch.permissions

import androidx.fragment.app.FragmentActivity

data class FragmentActivityTarget(val activity: FragmentActivity) : ClientTarget(activity)
