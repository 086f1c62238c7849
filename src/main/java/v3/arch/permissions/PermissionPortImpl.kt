/*
 * Wraps three optional lambdas as a PermissionPort: match calls the matcher, check the checker and
 * schedule the applicator, and each falls back to a fixed answer when its lambda is null. The
 * checker and applicator are mutable, so a port that DefaultProfiles.setPort finds by name can be
 * changed in place after it is registered.
 */
package v3.arch.permissions

import android.content.Context

/**
 * A port made of lambdas: match runs the matcher, check the checker, schedule the applicator.
 */
open class PermissionPortImpl(
    _name: String?,
    _priority: Int,
    matcher: ((Context, Array<out String>, Int) -> Boolean)?,
    checker: ((Context, String?, Int) -> Boolean)?,
    applicator: Applicator?
) : PermissionPort {

    val name: String? = _name

    override val priority: Int = _priority

    private val matchBlock = matcher
    /**
     * These two are var, unlike the matcher, so that checker() and scheduler() can replace them.
     */
    private var checkBlock = checker
    private var scheduleBlock = applicator

    /**
     * Bits this port adds to the request flag; 1 marks feature permissions.
     */
    open fun tags(): Int = 0

    fun checker(block: (Context, String?, Int) -> Boolean) {
        checkBlock = block
    }

    fun scheduler(block: Applicator) {
        scheduleBlock = block
    }

    /**
     * With a null matcher, match returns false; with a null checker, check returns false.
     */
    override fun match(context: Context, permissions: Array<String>, flag: Int): Boolean =
        matchBlock?.invoke(context, permissions, flag) ?: false

    override fun check(context: Context, permission: String, flag: Int): Boolean =
        checkBlock?.invoke(context, permission, flag) ?: false

    /**
     * ORs this port's tags() into the request flag, so a flag of 2 with tags() of 1 becomes 3.
     */
    override fun mark(target: ClientTarget, permissions: Array<String>, flag: Int): Int = flag or tags()

    override fun schedule(holder: HolderTarget, permissions: Array<String>, flag: Int, requestCode: Int): ScheduleResult =
        scheduleBlock?.invoke(holder, permissions, flag, requestCode) ?: Pending
}
