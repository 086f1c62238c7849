/*
 * Collects the options for one runtime-permission request through chained setters and turns them
 * into a Session handed to Runtime.schedule. Callers set callbacks, rationale and
 * permanently-denied dialog arguments, retry and rationale limits, and a bit set of flags in
 * mFlag. request() then checks the permissions, the target and the thread, asks Runtime.client for
 * a port and whether access is needed, and either reports a grant at once or builds a Chain and
 * Session from the collected state. Fields are read only when request() runs, so setter order
 * matters only where two setters write the same field.
 */
package v3.arch.permissions

import android.content.Context
import android.os.Bundle
import android.os.Looper
import arch.talent.permissions.PermissionCallbacks
import arch.talent.permissions.PermissionsDog
import arch.talent.permissions.RationaleCallbacks

class SessionBuilder(
    private val target: ClientTarget,
    val permissions: Array<String>
) {

    private var maxRetryCount: Int = 0
    private var permanentlyDeniedArgs: Arguments? = null
    private var rationaleArgs: Arguments? = null
    /**
     * Defaults to bits 4 and 5, so 16 or 32 gives 48: the permanently-denied notice is forced and
     * the rationale UI shows automatically, while ignore-exceptions, closed denied UI and below-M
     * access start off.
     */
    private var mFlag = FLAG_FORCE_NOTICE_DENIED_PERMANENTLY or FLAG_SHOW_RATIONALE_UI


    /**
     * Passed unchanged into the Chain as its rationale limit, so one rationale is allowed unless
     * maxRationCount or tips changes it.
     */
    private var maxRationaleCount = 1
    private var rationaleStrategy: RationalUIStrategy =
        Runtime.defaultProfiles.globalRationalStrategy

    constructor(context: Context, permissions: Array<String>) : this(
        ContextTarget(context),
        permissions
    )

    /**
     * When no request is needed, this is called with request code 0, the full permissions list and
     * isAlready true.
     */
    var grantedCall: ((requestCode: Int, grantedPerms: List<String>, isAlready: Boolean) -> Unit)? =
        null
    var deniedCall: ((requestCode: Int, deniedPerms: List<String>, permanentlyDeniedPerms: List<String>) -> Unit)? =
        null
    var finishCall: ((PermissionResult) -> Unit)? = null
    var allowRationaleCall: ((Chain) -> Unit)? =
        null
    var refuseRationaleCall: ((Chain) -> Unit)? =
        null
    /**
     * When set, this runs instead of grantedCall if no request is needed, and it is also handed to
     * the Session.
     */
    var block: (() -> Unit)? = null


    @Deprecated("")
    fun ignoreExceptions() = apply {
        mFlag = mFlag or FLAG_IGNORE_EXCEPTIONS
    }

    fun closePermanentlyDeniedTips() = apply {
        mFlag = mFlag or FLAG_CLOSE_PERMANENTLY_DENIED_UI
    }

    // bits 0x305 cannot be set by the caller
    fun setFlags(flag: Int) = apply {
        // Replaces every flag, defaults included. For example, setFlags(0x30F) keeps only bits 1
        // and 3 (0x00A), which turns on below-M access and ignore-exceptions and drops the default
        // rationale and notice bits.
        mFlag = flag and 0x305.inv()
    }

    @Deprecated("old", ReplaceWith("tag(flag)"))
    fun addFlags(flag: Int) = tag(flag)

    fun tag(flag: Int) = apply {
        // Unlike setFlags, this only ORs bits in, so it can add flags but never clear the
        // defaults.
        this.mFlag = (flag and 0x305.inv()) or mFlag
    }

    fun rationalStrategy(strategy: RationalUIStrategy) = apply {
        rationaleStrategy = strategy
    }

    fun rationalStrategy(strategy: (Chain, calls: Int, rationales: Int) -> Boolean) = apply {
        // Adapts the lambda to RationalUIStrategy so the Chain receives the same type either way.
        rationaleStrategy = object : RationalUIStrategy {
            override fun shouldRational(chain: Chain, calls: Int, rationales: Int): Boolean =
                strategy(chain, calls, rationales)
        }
    }

    fun noticeOnDeniedPermanently(force: Boolean) = apply {
        mFlag = if (force) {
            mFlag or FLAG_FORCE_NOTICE_DENIED_PERMANENTLY
        } else {
            // Clears only bit 4 and leaves the other flags as they are.
            mFlag and FLAG_FORCE_NOTICE_DENIED_PERMANENTLY.inv()
        }
    }




    @Deprecated("Old")
    fun runOnGrantedBeforeRequest(block: Runnable) = apply {
        this.block = {
            block.run()
        }
    }
    /**
     * Shares the block field with the deprecated Runnable variant, so whichever is called last
     * wins.
     */
    fun runOnGrantedAlready(block: () -> Unit) = apply {
        this.block = block
    }

    fun rationaleAuto(auto: Boolean) = apply {
        mFlag = if (auto) {
            mFlag or FLAG_SHOW_RATIONALE_UI
        } else {
            mFlag and FLAG_SHOW_RATIONALE_UI.inv()
        }
    }

    /**
     * Writes the same field as maxRetryCount, so the last call wins.
     */
    fun retry(count: Int) = apply {
        maxRetryCount = count
    }

    @Deprecated("Old")
    fun maxRetryCount(count: Int) = apply {
        maxRetryCount = count
    }

    /**
     * Returns Unit, not the builder, so it cannot sit inside a setter chain.
     */
    fun accessBelowApi23(access: Boolean) {
        mFlag = if (access) {
            mFlag or PM_FLAG_ACCESS_BELOW_M
        } else {
            mFlag and PM_FLAG_ACCESS_BELOW_M.inv()
        }
    }



    @Deprecated("kotlin first")
    fun rationCallbacks(calls: RationaleCallbacks) = apply {
        // Bound references call the given object's methods each time the Session invokes these
        // callbacks.
        allowRationaleCall = calls::onRationaleAccepted
        refuseRationaleCall = calls::onRationaleDenied
    }

    @Deprecated("kotlin first")
    fun callback(calls: PermissionCallbacks) = apply {
        grantedCall = calls::onPermissionGranted
        deniedCall = calls::onPermissionDenied
        // Adapts the Kotlin result type by passing only its data to the Java-style callback.
        finishCall = {
            calls.onFinishPermissionRequest(it.data)
        }
    }


    /**
     * Alias that sets the same maximum rationale count as maxRationCount.
     */
    fun tips(count: Int) = maxRationCount(count)


    @Deprecated(message = "Kotlin first")
    fun rationaleBundle(bundle: Bundle) = apply {
        rationaleArgs = PermissionsDog.toArguments(bundle)
    }

    fun rationaleArguments(arguments: Arguments) = apply {
        rationaleArgs = arguments
    }

    @Deprecated(message = "Kotlin first")
    @JvmOverloads
    fun rationaleBundle(
        title: String? = null,
        positive: String? = null,
        negative: String? = null,
        rationale: String? = null,
        theme: Int = 0
    ) = apply {

        // Reuses any existing Arguments and mutates it in place, but all five fields are
        // overwritten, so omitted parameters become null or theme 0.
        val data = rationaleArgs ?: Arguments()

        data.title = title
        data.description = rationale
        data.positive = positive
        data.negative = negative
        data.theme = theme
        rationaleArgs = data
    }


    @Deprecated(message = "Kotlin first")
    fun appSettingsBundle(bundle: Bundle) = apply {
        permanentlyDeniedArgs = PermissionsDog.toArguments(bundle)
    }

    fun permanentlyDeniedArguments(arguments: Arguments) = apply {
        permanentlyDeniedArgs = arguments
    }


    @Deprecated(message = "Kotlin first")
    fun appSettingsBundle(
        title: String? = null,
        positive: String? = null,
        negative: String? = null,
        rationale: String? = null,
        theme: Int = 0
    ) = apply {
        // Reuses and overwrites the existing Arguments the same way as rationaleBundle.
        val data = permanentlyDeniedArgs ?: Arguments()
        data.title = title
        data.description = rationale
        data.positive = positive
        data.negative = negative
        data.theme = theme
        permanentlyDeniedArgs = data
    }

    @Deprecated(
        message = "Old",
        ReplaceWith("rationaleAuto(auto)")
    )
    fun showRationAutomic(auto: Boolean) = rationaleAuto(auto)

    fun maxRationCount(count: Int) =
        apply { maxRationaleCount = count }

    fun flags() = mFlag

    // for kotlin
    fun rationalArguments(block: Arguments.() -> Unit) = apply {
        // Always starts from a fresh Arguments, discarding anything set earlier by rationaleBundle
        // or rationaleArguments.
        val data = Arguments()
        block(data)
        rationaleArgs = data
    }

    fun onRationaleAccepted(block: (Chain) -> Unit) = apply { allowRationaleCall = block }

    fun onRationaleRefused(block: (Chain) -> Unit) = apply { refuseRationaleCall = block }

    fun permanentlyDeniedArguments(block: Arguments.() -> Unit) = apply {
        val data = Arguments()
        block(data)
        permanentlyDeniedArgs = data
    }

    fun onGranted(
        block: (requestCode: Int, grantedPerms: List<String>, isAlready: Boolean) -> Unit
    ) = apply {
        grantedCall = block
    }

    fun onDenied(
        block: (
            requestCode: Int,
            deniedPerms: List<String>,
            permanentlyDeniedPerms: List<String>
        ) -> Unit
    ) = apply {
        deniedCall = block
    }

    fun onFinished(block: (PermissionResult) -> Unit) = apply { finishCall = block }

    private fun runOnGrantedBeforeRequest() {
        // The result is Unit when a block ran and null only when block is null, so grantedCall
        // fires only if no block was set.
        val performer = block?.invoke()
        if (performer == null) {
            grantedCall?.invoke(0, permissions.asList(), true)
        }
    }

    @Deprecated("do nothing", ReplaceWith("kotlin tag()"))
    fun accurateCompatEnable(enable: Boolean) = this

    fun request() {
        // Thrown whatever the flags are, because FLAG_IGNORE_EXCEPTIONS is checked only for the
        // invalid-target case.
        if (permissions.isEmpty()) {
            throw IllegalArgumentException("request permissions can not be empty")
        }

        if (!target.isValid) {
            // Only this check honours FLAG_IGNORE_EXCEPTIONS; the main-thread check below always
            // throws.
            if ((mFlag and FLAG_IGNORE_EXCEPTIONS) != 0) {
                return
            } else {
                throw IllegalArgumentException("can not request permission when context is finish or destroyed")
            }
        }

        val context = target.context
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw IllegalArgumentException("must request permission on Main Thread")
        }

        val port = Runtime.client.forMatchPort(
            context,
            permissions, mFlag
        )
        // When the client reports that no request is needed, no Chain or Session is built and the
        // grant is reported at once.
        if (!Runtime.client.shouldAccessPermission(
                context,
                port,
                permissions,
                mFlag
            )
        ) {
            runOnGrantedBeforeRequest()
            return
        }

        // The mark from the port is carried in the Chain along with the limits and dialog
        // arguments.
        val mark = port.mark(
            target,
            permissions, mFlag
        )

        val chain = Chain(
            permissions,rationaleArgs,permanentlyDeniedArgs,
             maxRetryCount, maxRationaleCount,
            mark,
            rationaleStrategy
        )

        // Takes the callback references as they are now; reassigning builder fields after
        // request() does not change this Session.
        val session = Session(
            port,
            target,
            chain,
            grantedCall,
            deniedCall,
            finishCall,
            allowRationaleCall,
            refuseRationaleCall,
            this.block
        )
        Runtime.schedule(
            target,
            session
        )
    }

    /**
     * Applies the configuration block to this builder first, so request() sees every value it set.
     */
    fun request(block: SessionBuilder.() -> Unit) {
        block()
        request()
    }


    /**
     * Returns the same instance, because request() can be called on the builder directly.
     */
    fun build() = this

    companion object {

        /**
         * Bit 3 (value 8) lies outside the 0x305 mask, so setFlags and tag can still set it.
         */
        const val FLAG_IGNORE_EXCEPTIONS = 1 shl 3

        /**
         * 自动显示rationale框
         */
        const val FLAG_SHOW_RATIONALE_UI = 1 shl 5

        /**
         * 强制通知永久拒绝
         */
        const val FLAG_FORCE_NOTICE_DENIED_PERMANENTLY = 1 shl 4


        /**
         * 小于Android 6.0 是否强制使用应用订制
         */
        const val PM_FLAG_ACCESS_BELOW_M = 1 shl 1

        /**
         * 是否关闭永久被拒绝的弹窗
         */
        const val FLAG_CLOSE_PERMANENTLY_DENIED_UI = 1 shl 7
    }


}
