/*
 * Three callbacks that a Java-style caller implements to hear how a permission request ended:
 * granted, denied (split into plain and permanent denials) and finished.
 */
package arch.talent.permissions

/**
 * Java-style result callbacks; see SessionBuilder.callback.
 */
interface PermissionCallbacks {

    fun onPermissionGranted(requestCode: Int, perms: List<String>, isAlready: Boolean)

    fun onPermissionDenied(requestCode: Int, deniedPerms: List<String>, permanentlyDeniedPerms: List<String>)

    /**
     * Receives PermissionResult.data.
     */
    fun onFinishPermissionRequest(data: Int)
}
