/*
 * Tracks permission-request sessions from queuing until their results are delivered. enqueue
 * records a session in a FIFO queue and a Chain-keyed map, then brings up a holder:
 * PermissionHolderActivity for plain contexts, or a tagged fragment reused per fragment manager.
 * beginCall hands out the oldest queued chain, call has that session's port issue the request, and
 * endSession sorts the returned grants into granted, denied and permanently denied lists and fires
 * the session callbacks. outCall ends a session with a final result. A main-looper handler runs
 * the activity timeout, delayed runnables and cache cleanup.
 */
package v3.arch.permissions

import android.app.FragmentManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentManager as SupportFragmentManager
import java.util.ArrayDeque
import java.util.Queue

internal class SessionsManager {

    /**
     * FIFO order, so each beginCall pairs a holder with the oldest session not yet handed out.
     */
    private val pendingSessions: Queue<Session> by lazy { ArrayDeque<Session>() }

    /**
     * Lookup used by results, rationale callbacks and call; an entry stays until outCall removes
     * it, even after beginCall has polled it from the queue.
     */
    private val accessSessions = ArrayMap<Chain, Session>()

    /**
     * Caches a holder added in a not-yet-executed transaction, so a second enqueue before the tag
     * lookup can find it reuses it instead of adding another.
     */
    private val frameworkHolders by lazy { hashMapOf<FragmentManager, HoldFragment>() }

    private val supportHolders by lazy { hashMapOf<SupportFragmentManager, SupportHoldFragment>() }

    /**
     * Accepts Any because it is reached through Message.obj; objects of any other type are
     * ignored.
     */
    internal fun removeFragmentManager(mgr: Any) {
        if (mgr is FragmentManager) {
            frameworkHolders.remove(mgr)
        } else if (mgr is SupportFragmentManager) {
            supportHolders.remove(mgr)
        }
    }

    private val frameworkTag = "FrameworkHoldFragment"
    private val supportTag = "SupportHoldFragment"

    private val MSG_ACTIVITY_NOT_CREATED = 2
    private val MSG_DEFFER_RUNNABLE = 3
    private val MSG_RE_CHECK_PERMISSION = 4
    private val ID_REMOVE_FRAGMENT_MANAGER = 1

    private val uiHandler: Handler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg == null) return
                when {
                    // Fires only if notifyActivityCreated did not remove the message within the
                    // 5000 ms set in enqueue, ending that session with ERROR.
                    msg.what == MSG_ACTIVITY_NOT_CREATED -> {
                        if (msg.obj is Session) {
                            this@SessionsManager.outCall(
                                (msg.obj as Session).chain,
                                PermissionResult.ERROR
                            )
                        }
                    }

                    msg.what == MSG_DEFFER_RUNNABLE -> {
                        if (msg.obj != null && msg.obj is Runnable) {
                            (msg.obj as? Runnable)?.run()
                        }

                    }

                    msg.what == MSG_RE_CHECK_PERMISSION -> {
                        if (msg.obj != null && msg.obj is Runnable) {
                            (msg.obj as? Runnable)?.run()
                        }
                    }

                    // Queued right after a holder is cached, so the cache entry lasts only until
                    // the main looper reaches this message.
                    msg.what == ID_REMOVE_FRAGMENT_MANAGER -> {
                        removeFragmentManager(msg.obj)
                    }
                }
            }
        }
    }

    internal fun notifyActivityCreated() {
        // Removes every pending timeout, not only the one for the newest session.
        uiHandler.removeMessages(MSG_ACTIVITY_NOT_CREATED)
    }

    internal fun markFeatureWork(r: Runnable) {
        // Runs r on the main thread after 1000 ms unless unMarkFeatureWork cancels it first.
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_DEFFER_RUNNABLE, r), 1000)
    }


    internal fun startReCheckPageOpen(r: Runnable) {
        // Runs r on the main thread after 2000 ms unless stopReCheckPageOpen cancels it first.
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_RE_CHECK_PERMISSION, r), 2000)
    }

    internal fun stopReCheckPageOpen() {
        uiHandler.removeMessages(MSG_RE_CHECK_PERMISSION)
    }

    internal fun unMarkFeatureWork() {
        uiHandler.removeMessages(MSG_DEFFER_RUNNABLE)
    }

    /**
     * The port's own check decides first; only when it says no and flag bit 4 is set is
     * accessPermissionReal asked as a second opinion.
     */
    private fun checkPermissionByMatchPort(
        port: PermissionPort,
        context: Context,
        permission: String,
        flag: Int
    ): Boolean {
        val matchResult = port.check(context, permission, flag)
        return if (matchResult) {
            true
        } else {
            if (flag and 4 != 0) {
                accessPermissionReal(context, permission)
            } else {
                false
            }
        }
    }

    internal fun endSession(
        chain: Chain,
        permissions: Array<String>,
        grantResults: IntArray,
        hadRequested: Boolean
    ): PermissionResult? {
        // When flag bit 0x100 is set, the result is ignored and no callback runs.
        if (chain.flag and 0x100 != 0) return PermissionResult.IGNORE
        // A chain with no live session, for example one already ended by outCall, yields ERROR.
        val session = accessSessions[chain] ?: return PermissionResult.ERROR
        val permissionSize = chain.permissions.size
        val runtimePermissionsMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        // The system arrays are trusted only when both match the chain's permission count;
        // otherwise each chain permission is re-checked through the session port.
        val systemSuccess = permissionSize == permissions.size && permissionSize == grantResults.size
        // Permanent denial is only inferred after a real request on runtime-permission platforms
        // with consistent arrays.
        val canShouldRequestPermission = hadRequested && runtimePermissionsMode && systemSuccess
        val context: Context = session.target.context
        // With flag bit 4, a grant reported by the system still has to pass accessPermissionReal.
        val trustStrictly = chain.flag and 4 != 0
        val resultArray = if (systemSuccess) {
            permissions.asSequence()
                .withIndex()
                .groupBy(
                    { iv ->
                        val permission = iv.value
                        // Key 0 is granted, 2 is denied with no rationale after a request
                        // (permanently denied), 1 is any other denial. Example: [a,b,c] with
                        // results granted, denied, denied, and rationale false for b but true for
                        // c, groups to {0:[a], 2:[b], 1:[c]}.
                        if (grantResults[iv.index] == PackageManager.PERMISSION_GRANTED && (trustStrictly.not() || accessPermissionReal(
                                context,
                                permission
                            ))
                        ) 0 else if (canShouldRequestPermission && context.shouldRationale(
                                permission
                            ).not()
                        ) 2 else 1
                    },
                    { iv ->
                        permissions[iv.index]
                    }
                )
        } else {
            chain.permissions
                .asSequence()
                .withIndex()
                .groupBy({ iv ->
                    val permission = iv.value
                    if (checkPermissionByMatchPort(
                            session.sessionPort,
                            context,
                            permission,
                            chain.flag
                        )
                    ) 0 else if (canShouldRequestPermission && context.shouldRationale(
                            permission
                        ).not()
                    ) 2 else 1
                }, { iv ->
                    chain.permissions[iv.index]
                })
        }
        val grantedResult: List<String> = resultArray[0] ?: emptyList()
        val deniedResult: List<String> = resultArray[1] ?: emptyList()
        val permanentlyResult: List<String> = resultArray[2] ?: emptyList()
        val result = when {
            // Checked in this order, so any permanent denial outranks plain denials; the example
            // above yields PERMANENTLY_DENIED.
            grantedResult.size == permissionSize -> PermissionResult.GRANTED
            permanentlyResult.isNotEmpty() -> PermissionResult.PERMANENTLY_DENIED
            deniedResult.isNotEmpty() -> PermissionResult.DENIED
            else -> PermissionResult.ERROR
        }
        if (grantedResult.isNotEmpty()) {
            // The third argument tells whether every permission was granted; with the example it
            // gets ([a], false).
            session.grantedCall?.invoke(
                chain.calls - 1,
                grantedResult,
                grantedResult.size == permissionSize
            )
        }
        if (grantedResult.size != permissionSize) {
            // Called whenever anything is missing, even if one list is empty; the example gets
            // ([c], [b]).
            session.deniedCall?.invoke(chain.calls - 1, deniedResult, permanentlyResult)
        }
        return result
    }

    internal fun outCall(chain: Chain, result: PermissionResult) {
        // Removing the session here means later results for this chain return ERROR from
        // endSession, and one still queued (its holder never started) is not handed out later.
        val session = accessSessions.remove(chain)
        if (session != null) pendingSessions.remove(session)
        session?.finishCall?.invoke(result)
    }


    internal fun enqueue(session: Session) {
        val target = session.target
        if (target is ContextTarget) {
            // Queued before the activity starts so it can take this session from the queue.
            pendingSessions.offer(session)
            accessSessions[session.chain] = session
            val schedulerIntent = Intent(target.context, PermissionHolderActivity::class.java)
            // Needed because the context may not be an activity.
            schedulerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            target.context.startActivity(schedulerIntent)
            // Ends the session with ERROR after 5000 ms unless notifyActivityCreated cancels this
            // first.
            uiHandler.sendMessageDelayed(
                uiHandler.obtainMessage(
                    MSG_ACTIVITY_NOT_CREATED,
                    session
                ), 5000
            )
        } else if (target is FragmentActivityTarget) {
            val activity = target.activity
            val fragmentManager = activity.supportFragmentManager
            // With no fragment manager the session is neither queued nor recorded, and no callback
            // ever runs.
            if (fragmentManager != null) {
                pendingSessions.offer(session)
                accessSessions[session.chain] = session
                // Reuses a holder found by tag, then one cached but not yet committed, and only
                // then adds a new one.
                val holdFragment =
                    fragmentManager.findFragmentByTag(supportTag) as? SupportHoldFragment
                        ?: supportHolders[fragmentManager]
                        ?: SupportHoldFragment().also {
                            fragmentManager.beginTransaction()
                                .add(it, supportTag).commitAllowingStateLoss()
                            supportHolders[fragmentManager] = it
                            uiHandler.obtainMessage(
                                ID_REMOVE_FRAGMENT_MANAGER,
                                fragmentManager
                            ).sendToTarget()
                        }
                // Called on every enqueue, including when an existing holder is reused.
                holdFragment.beginCall()
            }
        } else if (target is ActivityTarget) {
            val activity = target.activity
            val fragmentManager = activity.fragmentManager
            if (fragmentManager != null) {
                pendingSessions.offer(session)
                accessSessions[session.chain] = session
                val holdFragment = fragmentManager.findFragmentByTag(frameworkTag) as? HoldFragment
                    ?: frameworkHolders[fragmentManager]
                    ?: HoldFragment().also {
                        fragmentManager.beginTransaction()
                            .add(it, frameworkTag).commitAllowingStateLoss()
                        frameworkHolders[fragmentManager] = it
                        uiHandler.obtainMessage(ID_REMOVE_FRAGMENT_MANAGER, fragmentManager)
                            .sendToTarget()
                    }
                holdFragment.beginCall()
            }
        } else {
            // Any other target type fails at once, before anything is queued or recorded.
            throw UnsupportedOperationException("${target.javaClass.simpleName} Not Support for runtimeScheduler")
        }
    }

    internal fun callRationaleDenied(chain: Chain) {
        // Does nothing once the session has been ended.
        accessSessions[chain]?.refuseRationaleCall?.invoke(chain)
    }

    internal fun callRationaleAllowed(chain: Chain) {
        accessSessions[chain]?.allowRationaleCall?.invoke(chain)
    }

    internal fun call(holder: HolderTarget, chain: Chain) {
        // Asks the port to request the chain's permissions through the holder with the fixed
        // request code 10010.
        accessSessions[chain]?.sessionPort!!.schedule(
            holder,
            chain.permissions,
            chain.flag,
            10010
        )
    }

    internal fun beginCall(): Chain? {
        // Returns null when nothing is waiting.
        return pendingSessions.poll()?.chain
    }

}
