/*
 * Records ad impression durations. Each one is either sent at once or saved as JSON in private
 * SharedPreferences, to be sent on the next start. All preference reads and writes run on one
 * background HandlerThread, so they happen one at a time in the order their messages were posted.
 * Building the singleton queues a flush of saved events first, so calling getInstance or init
 * early sends whatever an earlier run left. trackImpression posts a save or remove message, but an
 * immediate send runs on the caller's thread.
 */
package com.dorroto.sdk.amberadsdk.analytics

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.renrafen.lib.config.GlobalConfig
import com.renrafen.lib.statistical.StatisticalManager
import com.renrafen.lib.statistical.facebook.FacebookEvent
import com.dorroto.sdk.amberadsdk.ad.core.IAd
import com.dorroto.sdk.amberadsdk.statistical.AdsStatisticalManager
import com.google.gson.Gson

/**
 * no block tracker
 */
internal class AdImpressionNBTracker private constructor() {
    /**
     * Read at construction, so the global context must be set before the first getInstance call.
     */
    private val mContext: Context = GlobalConfig.getInstance().globalContext
    private var mSharedPreferences: SharedPreferences
    private val mHandlerThread: HandlerThread
    private val mHandler: Handler

    init {
        // Each entry maps an event id to that event's JSON.
        mSharedPreferences = mContext.getSharedPreferences("_lib_ad_impression_duration_tracker", Context.MODE_PRIVATE)

        mHandlerThread = HandlerThread("AdImpressionDurationTracker")
        // The thread must be started before its looper is read for the handler below.
        mHandlerThread.start()
        mHandler = object : Handler(mHandlerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)

                // Messages run one at a time on the background thread, so a save and a later
                // remove for the same id apply in order.
                when (msg.what) {
                    MSG_SEND_CACHE -> {
                        val map = mSharedPreferences.all
                        if (map != null) {
                            for ((_, value) in map) {
                                // Values that are not Strings become null through the safe cast
                                // and are skipped by sendEvent.
                                sendEvent(mContext, value as? String)
                            }

                            // Clears every entry after the loop, including any whose parse failed,
                            // so a bad entry is not retried on the next start.
                            if (!map.isEmpty()) {
                                mSharedPreferences.edit()
                                    .clear()
                                    .commit()
                            }
                        }
                    }

                    // Drops any saved copy with this id, so an event that was saved earlier and
                    // then sent is not sent again on the next flush.
                    MSG_REMOVE_ID -> mSharedPreferences.edit()
                        .remove(msg.obj.toString())
                        .commit()

                    MSG_SAVE_EVENT -> {
                        val item = msg.obj as ImpressionEventInfo
                        mSharedPreferences.edit()
                            .putString(item.id, item.toJson())
                            .commit()
                    }
                }
            }
        }

        // Posted before any other message, so the flush runs before any save or remove queued
        // afterwards.
        mHandler.sendEmptyMessage(MSG_SEND_CACHE)
    }

    /**
     * Has no body; calling it only forces the singleton to be built, which starts the flush of
     * saved events.
     */
    fun init() {}

    /**
     * Track ad impression
     *
     * @param ad                 ad object
     * @param impressionDuration ad impression duration
     * @param isSend             whether to send the event now instead of saving it
     */
    internal fun trackImpression(ad: IAd, impressionDuration: Long, isSend: Boolean) {
        // Only positive durations are tracked
        if (impressionDuration <= 0) {
            return
        }

        val info = ImpressionEventInfo.create(ad, impressionDuration)
        if (isSend) {
            val message = Message.obtain()
            message.what = MSG_REMOVE_ID
            // Only the id is passed, because the remove handler needs nothing else.
            message.obj = info.id
            mHandler.sendMessage(message)
            // Runs on the caller's thread right away, while the removal is still waiting on the
            // background thread.
            sendEvent(mContext, info.toMap())
        } else {
            val message = Message.obtain()
            message.what = MSG_SAVE_EVENT
            message.obj = info
            mHandler.sendMessage(message)
        }
    }

    companion object {
        private const val MSG_SEND_CACHE = 0
        private const val MSG_REMOVE_ID = 1
        private const val MSG_SAVE_EVENT = 2

        @Volatile
        private var sInstance: AdImpressionNBTracker? = null

        /**
         * Singleton accessor
         *
         * @return the global AdImpressionNBTracker instance
         */
        @JvmStatic
        fun getInstance(): AdImpressionNBTracker {
            // Creation runs under a lock. The first check happens without it, the second under it,
            // so two callers never create two trackers.
            return sInstance ?: synchronized(this) {
                sInstance ?: AdImpressionNBTracker().also { sInstance = it }
            }
        }

        @JvmStatic
        private fun sendEvent(context: Context, eventJson: String?) {
            if (eventJson == null) {
                return
            }

            // Malformed JSON or a failed send is caught and ignored, so one bad entry does not
            // stop the flush loop.
            try {
                val gson = Gson()
                @Suppress("UNCHECKED_CAST")
                val map = gson.fromJson(eventJson, MutableMap::class.java) as? MutableMap<String, String>
                if (map != null) {
                    sendEvent(context, map)
                }
            } catch (e: Exception) {
            }
        }

        @JvmStatic
        internal fun sendEvent(context: Context, eventMap: Map<String, String?>?) {
            // Event entries are copied over the defaults, so a key present in both keeps the
            // event's value. A null map sends the defaults only.
            val defaultParams = AdAnalyticsUtils.getDefaultHashMap(context)
            eventMap?.let {
                for (entry in it.entries) {
                    defaultParams[entry.key] = entry.value
                }
            }

            // The same parameter map goes to two statistics managers under one event name.
            StatisticalManager.getInstance().sendEvent(context, FacebookEvent.TYPE, "_ad_impression_duration", defaultParams)
            AdsStatisticalManager.getInstance().sendEvent(context, 32, "_ad_impression_duration", defaultParams)
        }
    }
}
