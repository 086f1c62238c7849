/*
 * Base for code that registers permission ports. Subclasses implement configPermissionPort and
 * call setPort or newPort, which write into the shared Runtime.defaultProfiles.
 */
package arch.talent.permissions.proto

import v3.arch.permissions.PermissionPortImpl
import v3.arch.permissions.Runtime

abstract class PermissionConfigurator {
    protected fun setPort(name : String, block : (PermissionPortImpl) -> Unit) {
        Runtime.defaultProfiles.setPort(name, block)
    }

    protected fun newPort(port: PermissionPortImpl) {
        Runtime.defaultProfiles.newPort(port)
    }

    abstract fun configPermissionPort()
}
