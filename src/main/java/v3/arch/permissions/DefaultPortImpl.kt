package v3.arch.permissions

import android.os.Build

/**
 * The runtime-permission port used when no registered port matches. Below Android 6.0 with
 * PM_FLAG_ACCESS_BELOW_M it checks by really accessing the permission, and marks the chain with
 * bit 4 so the result is checked the same way.
 */
class DefaultPortImpl : PermissionPortImpl(
    "default",
    0,
    { _, _, _ -> true },
    { context, permission, flag ->
        if (accessBelowM(flag)) accessPermissionReal(context, permission!!) else context.checkPermission(permission!!)
    },
    { holder, permissions, _, requestCode ->
        holder.requestPermission(permissions, requestCode)
        // The answer arrives later through the holder's onRequestPermissionsResult.
        Pending
    }
) {
    override fun mark(target: ClientTarget, permissions: Array<String>, flag: Int): Int =
        if (accessBelowM(flag)) flag or 4 else flag
}

/**
 * Both conditions are needed. Below Android 6.0 there are no runtime grants to check, and the flag
 * opts in to real access.
 */
private fun accessBelowM(flag: Int): Boolean =
    Build.VERSION.SDK_INT < 23 && flag and SessionBuilder.PM_FLAG_ACCESS_BELOW_M != 0
