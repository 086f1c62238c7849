package v3.arch.permissions

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

/**
 * Headless platform fragment that runs the queued sessions of a plain activity.
 */
class HoldFragment : Fragment() {

    /**
     * Both lambdas are evaluated only when called, because activity is null until the fragment
     * attaches.
     */
    private val delegate = HoldDelegate({ activity }, { FragmentHolder(this) })

    fun beginCall() = delegate.beginCall()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Until this point, beginCall returns at once.
        delegate.ready()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is ignored. The permissions are checked again instead.
        delegate.onActivityResult(requestCode)
    }
}

/**
 * The work of both hold fragments: takes one chain at a time from the sessions manager, shows the
 * rationale when due, requests, reports, retries, notices a permanent denial, then takes the next.
 * Created before the fragment is attached, so nothing runs until ready().
 */
internal class HoldDelegate(
    private val host: () -> Activity?,
    private val holder: () -> HolderTarget
) : UIResponder {

    private val sessions get() = Runtime.sessionsManager
    private var ready = false
    private var chain: Chain? = null
    /**
     * True while the permanently-denied dialog is up, so its answer is not taken for a
     * rationale's.
     */
    private var noticing = false

    fun ready() {
        ready = true
        beginCall()
    }

    fun beginCall() {
        // Only one chain runs at a time. Any other waits until finish clears this one.
        if (!ready || chain != null) return
        val next = sessions.beginCall()
        if (next == null) {
            // The holder activity lives only while there is something to ask.
            (host() as? PermissionHolderActivity)?.finish()
            return
        }
        chain = next
        request(next)
    }

    private fun request(chain: Chain) {
        // With no activity, the chain stays current and nothing is asked.
        val activity = host() ?: return
        // The rationale needs all three: the chain's flag, the system saying a rationale is due,
        // and the strategy's consent.
        if (chain.flag and SessionBuilder.FLAG_SHOW_RATIONALE_UI != 0 &&
            activity.shouldRationale(chain.permissions) &&
            chain.strategy.shouldRational(chain, chain.calls, chain.rationales)
        ) {
            Runtime.client.showRationalPage(activity, this, chain)
        } else {
            call(chain)
        }
    }

    private fun call(chain: Chain) {
        // Raised before sending, so the first request goes out with calls at 1.
        chain.calls++
        sessions.call(holder(), chain)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val chain = chain ?: return
        // Only results carrying 10010 end the chain.
        if (requestCode != 10010) return
        end(chain, sessions.endSession(chain, arrayOf(*permissions), grantResults, true))
    }

    /**
     * Back from a settings page: each permission is checked again.
     */
    fun onActivityResult(requestCode: Int) {
        val chain = chain ?: return
        if (requestCode != 10010) return
        end(chain, sessions.endSession(chain, chain.permissions, IntArray(0), false))
    }

    private fun end(chain: Chain, result: PermissionResult?) {
        val activity = host()
        // A null result from the session is reported as ERROR.
        when {
            // Example: maxRetryCount 1 allows two requests, at calls 1 and 2. A DENIED after calls
            // 2 is final.
            result == PermissionResult.DENIED && chain.calls <= chain.maxRetryCount -> request(chain)
            // The settings notice needs an activity, the force flag, and the close flag unset.
            // Otherwise the denial is reported as it is.
            result == PermissionResult.PERMANENTLY_DENIED && activity != null &&
                chain.flag and SessionBuilder.FLAG_FORCE_NOTICE_DENIED_PERMANENTLY != 0 &&
                chain.flag and SessionBuilder.FLAG_CLOSE_PERMANENTLY_DENIED_UI == 0 -> {
                noticing = true
                Runtime.defaultProfiles.uiFactory.onPermanentlyDenied(activity, this, chain)
            }
            else -> finish(chain, result ?: PermissionResult.ERROR)
        }
    }

    private fun finish(chain: Chain, result: PermissionResult) {
        // Cleared before outCall and beginCall so that the next chain can start.
        this.chain = null
        sessions.outCall(chain, result)
        beginCall()
    }

    override fun onAccept(chain: Chain) {
        if (noticing) {
            noticing = false
            val target = holder()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", target.packageName, null)
            // The result returns to onActivityResult with the same code, and there the permissions
            // are checked again.
            target.startActivityForResult(intent, 10010)
        } else {
            sessions.callRationaleAllowed(chain)
            call(chain)
        }
    }

    /**
     * A refused rationale reports the permissions as they stand, without asking.
     */
    override fun onRefuse(chain: Chain) {
        if (noticing) {
            noticing = false
            finish(chain, PermissionResult.PERMANENTLY_DENIED)
        } else {
            sessions.callRationaleDenied(chain)
            finish(chain, sessions.endSession(chain, chain.permissions, IntArray(0), false) ?: PermissionResult.ERROR)
        }
    }
}
