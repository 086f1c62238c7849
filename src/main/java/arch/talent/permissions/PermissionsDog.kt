package arch.talent.permissions

import android.content.Context
import android.os.Bundle
import v3.arch.permissions.Arguments
import v3.arch.permissions.checkPermissions

/**
 * The old facade, kept for Java-style callers.
 */
object PermissionsDog {

    /**
     * True when every permission passes the check for [flag] (see Context.checkPermissions).
     */
    fun hasPermissions(context: Context, flag: Int, vararg permissions: String): Boolean {
        // The spread copies the vararg into a new array, since checkPermissions takes an Array.
        return context.checkPermissions(arrayOf(*permissions), flag)
    }

    /**
     * Reads a bundle written by proto/DefaultUIFactory's toDefaultRationBundle.
     */
    fun toArguments(bundle: Bundle): Arguments {
        // A missing key leaves a field null, or 0 for the theme, because those are the Bundle
        // getters' defaults.
        val arguments = Arguments()
        arguments.title = bundle.getString("key_title")
        arguments.positive = bundle.getString("key_positive")
        arguments.negative = bundle.getString("key_negative")
        // The description is stored under key_rationale, not key_description.
        arguments.description = bundle.getString("key_rationale")
        arguments.theme = bundle.getInt("key_theme")
        return arguments
    }
}
