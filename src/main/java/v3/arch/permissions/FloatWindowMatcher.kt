/*
 * Matches a request only when it holds exactly one permission and that permission is
 * SYSTEM_ALERT_WINDOW; the context and flag are ignored.
 */
package v3.arch.permissions

import android.Manifest
import android.content.Context

internal object FloatWindowMatcher : (Context, Array<out String>, Int) -> Boolean {
    override fun invoke(context: Context, permissions: Array<out String>, flag: Int): Boolean {
        return permissions.size == 1 && permissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
    }
}
