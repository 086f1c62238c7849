/*
 * Decides which PermissionPort handles a set of permissions and whether any of them still has to
 * be requested. Ports come from Runtime.defaultProfiles in priority order, with a DefaultPortImpl
 * as the fallback. forMatchPort chooses the port and shouldAccessPermission asks it about each
 * permission. The deprecated newChain overloads wrap a fragment, activity or context in a
 * ClientTarget for SessionCompat.
 */
package arch.talent.permissions

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.util.Collections
import v3.arch.permissions.ActivityTarget
import v3.arch.permissions.Chain
import v3.arch.permissions.ClientTarget
import v3.arch.permissions.ContextTarget
import v3.arch.permissions.DefaultPortImpl
import v3.arch.permissions.FragmentActivityTarget
import v3.arch.permissions.PermissionPort
import v3.arch.permissions.Runtime
import v3.arch.permissions.UIResponder
import v3.arch.permissions.shouldAccessPermission

internal class PermissionClient {
    private val defaultPort = DefaultPortImpl()

    /**
     * Built once, on first access: the shared profile list is sorted in place and cleared after
     * copying, so ports added to that list later are never seen here.
     */
    internal val ports: List<PermissionPort> by lazy {
        val original = Runtime.defaultProfiles.ports
        if (original.size > 1) {
            original.sortByDescending { it.priority }
        }
        /**
         * Copy into an unmodifiable list, then clear the raw data list.
         */
        val unmodifiableList = Collections.unmodifiableList(ArrayList(original))
        original.clear()
        unmodifiableList
    }

    @Deprecated("Old", ReplaceWith("context.shouldAccessPermission(permissions)", "v3.arch.permissions.shouldAccessPermission"))
    fun shouldRequestPermission(context: Context, vararg permissions: String): Boolean {
        return context.shouldAccessPermission(arrayOf(*permissions))
    }

    /**
     * The first matching port in priority order wins, so it shadows lower-priority ports;
     * DefaultPortImpl is returned when none match or the list is empty.
     */
    internal fun forMatchPort(context: Context, permissions: Array<String>, flag: Int = 0): PermissionPort {
        ports.forEach {
            if (it.match(context, permissions, flag)) return it
        }
        return defaultPort
    }

    internal fun shouldAccessPermission(context: Context, matchPort: PermissionPort, permissions: Array<String>, flag: Int = 0): Boolean {
        // Returns true at the first permission that fails matchPort.check; an empty array gives
        // false.
        for (permission in permissions) {
            if (!matchPort.check(context, permission, flag)) return true
        }
        return false
    }

    internal fun showRationalPage(activity: Activity, responder: UIResponder, chain: Chain) {
        chain.rationale()
        Runtime.defaultProfiles.uiFactory.onRationale(activity, responder, chain)
    }

    @Deprecated("old", ReplaceWith("fragment#access(String)"))
    fun newChain(fragment: Fragment):SessionCompat? {
        // Stays null when the fragment has no activity, so the method returns null.
        var target: ClientTarget? = null
        fragment.activity?.let {
            target = FragmentActivityTarget(it)
        }
        return if (target != null)SessionCompat(target as ClientTarget) else null
    }

    @Deprecated("old", ReplaceWith("fragment#access(String)"))
    fun newChain(fragment: android.app.Fragment):SessionCompat? {
        var target: ClientTarget? = null
        fragment.activity?.let {
            target = ActivityTarget(it)
        }
        return if (target != null)SessionCompat(target as ClientTarget) else null
    }

    /**
     * FragmentActivity is tested before Activity because it is also an Activity; any other context
     * gets a plain ContextTarget.
     */
    @Deprecated("old", ReplaceWith("Context#access(String)"))
    fun newChain(context: Context):SessionCompat =
        if (context is FragmentActivity) SessionCompat(FragmentActivityTarget(context))
        else if (context is Activity) SessionCompat(ActivityTarget(context))
        else SessionCompat(ContextTarget(context))
}
