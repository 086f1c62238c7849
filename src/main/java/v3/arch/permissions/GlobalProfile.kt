/*
 * Top-level entry points write settings into Runtime.defaultProfiles, index-aware helpers
 * partition and group arrays and lists, and Context and Fragment extensions check permissions,
 * decide on rationales and start requests. A check flows from checkPermissions to
 * shouldAccessPermission, which asks Runtime.client for a matching port and then whether access is
 * needed. The access overloads choose a target by receiver type and wrap it in a SessionBuilder.
 * The block variants apply the block and then call request.
 */
package v3.arch.permissions

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.lang.reflect.Method
import androidx.fragment.app.Fragment as X_Fragment

/**
 * The block runs before the ports read, so any settings it writes are already in place when ports
 * is read.
 */
fun permissionsProfile(block: () -> Unit) {
    block()
    // Touches the client's ports once the profile block has run.
    Runtime.client.ports
}

/**
 * Runs block with Runtime.defaultProfiles as receiver; uiFactory below does the same for that
 * object's uiFactory.
 */
fun makePorts(block: DefaultProfiles.() -> Unit) {
    Runtime.defaultProfiles.apply(block)
}

fun uiFactory(block: UIProfile.() -> Unit) {
    Runtime.defaultProfiles.uiFactory.apply(block)
}

/**
 * Adapts the lambda into a RationalUIStrategy whose shouldRational returns the lambda's result
 * unchanged; either overload replaces the strategy set earlier.
 */
fun globalRationalStrategy(strategy: (Chain, calls: Int, rationales: Int) -> Boolean) {
    Runtime.defaultProfiles.globalRationalStrategy = object : RationalUIStrategy {
        override fun shouldRational(
            chain: Chain,
            calls: Int,
            rationales: Int
        ): Boolean {
            return strategy(chain, calls, rationales)
        }
    }
}

fun globalRationalStrategy(strategy: RationalUIStrategy) {
    Runtime.defaultProfiles.globalRationalStrategy = strategy
}

/**
 * Both lists keep array order, and the predicate also gets the index; e.g. ["a","b","c"] with an
 * even-index test gives (["a","c"], ["b"]).
 */
inline fun <T> Array<out T>.partitionWithIndex(predicate: (Int, T) -> Boolean): Pair<List<T>, List<T>> {
    val first = ArrayList<T>()
    val second = ArrayList<T>()
    for ((index, element) in this.withIndex()) {
        if (predicate(index, element)) {
            first.add(element)
        } else {
            second.add(element)
        }
    }
    return Pair(first, second)
}

/**
 * A LinkedHashMap keeps keys in first-seen order; e.g. [x,y,z] keyed by index % 2 gives {0=[x,z],
 * 1=[y]}.
 */
inline fun <T, K> Array<out T>.groupWithIndex(keySelector: (Int, T) -> K): Map<K, List<T>> {
    return groupWithIndexTo(LinkedHashMap<K, MutableList<T>>(), keySelector)
}

inline fun <T, K, M : MutableMap<in K, MutableList<T>>> Array<out T>.groupWithIndexTo(
    destination: M,
    keySelector: (Int, T) -> K
): M {
    for ((index, element) in this.withIndex()) {
        val key = keySelector(index, element)
        val list = destination.getOrPut(key) { ArrayList<T>() }
        list.add(this[index])
    }
    return destination
}

/**
 * Same grouping for lists, but not inline, so keySelector is passed as a lambda object.
 */
fun <T, K> List<T>.groupWithIndex(keySelector: (Int, T) -> K): Map<K, List<T>> {
    return groupWithIndexTo(LinkedHashMap<K, MutableList<T>>(), keySelector)
}

fun <T, K, M : MutableMap<in K, MutableList<T>>> List<T>.groupWithIndexTo(
    destination: M,
    keySelector: (Int, T) -> K
): M {
    for ((index, element) in this.withIndex()) {
        val key = keySelector(index, element)
        destination.getOrPut(key) { ArrayList<T>() }.add(this[index])
    }
    return destination
}

/**
 * An Activity counts as valid while it is not finishing and, from API 17 where isDestroyed exists,
 * not destroyed; any other Context is always valid.
 */
val Context.isValid: Boolean
    get() = if (this is Activity) {
        (!isFinishing && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed))
    } else {
        true
    }

/**
 * Stays null after a failed lookup, so the next call tries the lookup again.
 */
private var checkRationaleMethod: Method? = null

/**
 * Asks the PackageManager's shouldShowRequestPermissionRationale through
 * reflection; any failure yields false.
 */
private fun reflectionDetermineShouldRationale(context: Context, permission: String): Boolean {
    if (checkRationaleMethod == null) {
        try {
            checkRationaleMethod = PackageManager::class.java
                .getDeclaredMethod("shouldShowRequestPermissionRationale", String::class.java)
            if (checkRationaleMethod == null) {
                return false
            }
        } catch (t: Throwable) {
            return false
        }
    }
    try {
        // A null or non-Boolean result makes the cast throw, and the catch turns that into false.
        return checkRationaleMethod?.invoke(context.packageManager, permission) as Boolean
    } catch (t: Throwable) {
        return false
    }
}

fun Context.shouldRationale(permission: String): Boolean {
    // Activities use the ActivityCompat check; any other Context falls back to the reflective
    // PackageManager call.
    return if (this is Activity) {
        ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
    } else {
        reflectionDetermineShouldRationale(this, permission)
    }
}

fun Context.shouldRationale(permissions: Array<String>): Boolean {
    // True if any one permission needs a rationale; an empty array gives false.
    return permissions.any { shouldRationale(it) }
}

fun Context.shouldRationale(permissions: List<String>): Boolean {
    return permissions.any { shouldRationale(it) }
}

/**
 * A call with only a permission resolves here rather than to the flag overload below, since Kotlin
 * prefers the candidate without default arguments.
 */
fun Context.checkPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

fun Context.checkFeaturePermission(permission: String): Boolean =
    checkPermissions(arrayOf(permission), 1)

fun Context.checkPermission(permission: String, flag: Int = 0): Boolean =
    checkPermissions(arrayOf(permission), flag)

fun Context.checkPermission(permissions: Array<String>, flag: Int = 0): Boolean =
    checkPermissions(permissions, flag)

/**
 * Empty input is false; if Runtime.client reports that no access is needed the result is true.
 * Otherwise only flag bit 4 leads to a per-permission check: flag 5 gives 5 and 4 = 4 and tests
 * each permission, while flag 1 gives 0 and returns false.
 */
fun Context.checkPermissions(permissions: Array<String>, flag: Int = 0): Boolean {
    if (permissions.isEmpty()) {
        return false
    }
    if (!shouldAccessPermission(permissions, flag)) {
        return true
    }
    // flag bit 4: check every permission by really accessing it
    if (flag and 4 != 0) {
        return permissions.all {
            accessPermissionReal(this, it)
        }
    }
    return false
}

fun Context.shouldAccessPermission(permissions: Array<String>, flag: Int = 0): Boolean {
    if (permissions.isEmpty()) {
        return false
    }
    // The port is looked up first because it is passed into the access query.
    val port =
        Runtime.client.forMatchPort(this, permissions, flag)
    return Runtime.client.shouldAccessPermission(this, port, permissions, flag)
}

fun Context.access(permission: String): SessionBuilder = access(arrayOf(permission))

fun Context.access(permissions: Array<String>): SessionBuilder {
    // FragmentActivity is a subclass of Activity, so it must be tested first or it would get an
    // ActivityTarget; other contexts go to SessionBuilder directly.
    return when (this) {
        is FragmentActivity ->
            SessionBuilder(FragmentActivityTarget(this), permissions)
        is Activity ->
            SessionBuilder(ActivityTarget(this), permissions)
        else ->
            SessionBuilder(this, permissions)
    }
}

fun Context.access(permission: String, block: SessionBuilder.() -> Unit) {
    // The block configures the builder before request is called on it.
    access(permission).apply(block).request()
}

fun Context.access(permissions: Array<String>, block: SessionBuilder.() -> Unit) {
    access(permissions).apply(block).request()
}

fun Fragment.access(permissions: Array<String>, block: SessionBuilder.() -> Unit) {
    // With no attached activity, access returns null, so neither block nor request runs and
    // nothing is reported.
    access(permissions)?.apply { block.invoke(this) }?.request()
}

fun Fragment.access(permission: String, block: SessionBuilder.() -> Unit) {
    access(permission)?.apply { block.invoke(this) }?.request()
}

@Suppress("NOTHING_TO_INLINE")
inline fun Fragment.access(permissions: Array<String>): SessionBuilder? {
    return activity?.access(permissions)
}

@Suppress("NOTHING_TO_INLINE")
inline fun Fragment.access(permission: String): SessionBuilder? {
    return access(arrayOf(permission))
}

/**
 * AndroidX fragments return a FragmentActivity, so the builder always gets a
 * FragmentActivityTarget.
 */
fun X_Fragment.access(permissions: Array<String>, block: SessionBuilder.() -> Unit) {
    access(permissions)?.apply { block.invoke(this) }?.request()
}

fun X_Fragment.access(permission: String, block: SessionBuilder.() -> Unit) {
    access(permission)?.apply { block.invoke(this) }?.request()
}

@Suppress("NOTHING_TO_INLINE")
inline fun X_Fragment.access(permissions: Array<String>): SessionBuilder? {
    return activity?.access(permissions)
}

@Suppress("NOTHING_TO_INLINE")
inline fun X_Fragment.access(permission: String): SessionBuilder? {
    return access(arrayOf(permission))
}
