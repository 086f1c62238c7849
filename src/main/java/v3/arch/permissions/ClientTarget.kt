package v3.arch.permissions

import android.app.Activity
import android.content.Context

/**
 * Where a request comes from.
 */
abstract class ClientTarget(val context: Context) {
    /**
     * Delegates to the context's isValid extension.
     */
    val isValid: Boolean
        get() = context.isValid
}

/**
 * A plain activity; its requests go through HoldFragment.
 */
data class ActivityTarget(val activity: Activity) : ClientTarget(activity)

/**
 * Any other context; its requests go through PermissionHolderActivity.
 */
class ContextTarget(context: Context) : ClientTarget(context)
