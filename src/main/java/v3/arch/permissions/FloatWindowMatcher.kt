package v3.arch.permissions

import android.Manifest
import android.content.Context

internal object FloatWindowMatcher : (Context, Array<out String>, Int) -> Boolean {
    override fun invoke(c: Context, p: Array<out String>, s: Int): Boolean {
        // Matches only a request for exactly this one permission.
        return p.size == 1 && p.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
    }
}
