/*
 * Wraps a ClientTarget so older callers can build a SessionBuilder from permission names passed as
 * varargs.
 */
package arch.talent.permissions

import v3.arch.permissions.ClientTarget
import v3.arch.permissions.SessionBuilder

@Deprecated("just for old version")
class SessionCompat internal constructor(val target: ClientTarget) {
    @Deprecated("Kotlin first")
    fun requestPermissions(vararg permission: String) = SessionBuilder(target, permission as Array<String>)
}
