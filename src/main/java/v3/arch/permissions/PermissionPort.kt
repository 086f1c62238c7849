package v3.arch.permissions

import android.content.Context

/**
 * How one kind of permission is matched, checked, marked and asked for.
 */
interface PermissionPort {

    val priority: Int

    fun match(context: Context, permissions: Array<String>, flag: Int): Boolean

    fun check(context: Context, permission: String, flag: Int): Boolean

    /**
     * The flag the request's chain carries.
     */
    fun mark(target: ClientTarget, permissions: Array<String>, flag: Int): Int

    fun schedule(holder: HolderTarget, permissions: Array<String>, flag: Int, requestCode: Int): ScheduleResult
}

/**
 * What a port's schedule returns.
 */
sealed class ScheduleResult

/**
 * The result comes back later, through the holder's permission or activity result.
 */
object Pending : ScheduleResult()

/**
 * Its parameters are the holder, permissions, flag and request code, in the same order as
 * schedule.
 */
typealias Applicator = (HolderTarget, Array<String>, Int, Int) -> ScheduleResult
