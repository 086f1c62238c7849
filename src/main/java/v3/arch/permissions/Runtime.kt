package v3.arch.permissions

import arch.talent.permissions.PermissionClient

/**
 * Builds and holds the library's single profile set, client and sessions manager.
 */
object Runtime {

    val defaultProfiles = DefaultProfiles()

    internal val client = PermissionClient()

    /**
     * All sessions from every target share this one manager.
     */
    internal val sessionsManager = SessionsManager()

    internal fun schedule(target: ClientTarget, session: Session) {
        sessionsManager.enqueue(session)
    }
}
