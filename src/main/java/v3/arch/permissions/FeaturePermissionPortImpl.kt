/*
 * A PermissionPortImpl that forwards every constructor argument unchanged and overrides only
 * tags(), which returns 1; the nullable arguments default to null and the priority to 0.
 */
package v3.arch.permissions

import android.content.Context

/**
 * 功能性权限端口实现
 */
open class FeaturePermissionPortImpl constructor(
        _name : String? = null,
        _priority : Int = 0,
        matcher : ((Context, Array<out String>, Int) -> Boolean)? = null,
        checker : ((Context, String?, Int) -> Boolean)? = null,
        applicator : Applicator? = null

) : PermissionPortImpl(_name, _priority, matcher, checker,applicator) {

    override fun tags(): Int {
        return 1
    }
}
