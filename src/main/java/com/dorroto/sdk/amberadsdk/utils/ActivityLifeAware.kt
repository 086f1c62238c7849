/*
 * Receives the Application's activity lifecycle callbacks, which arrive only once this object is
 * registered on the Application, and keeps shared state from them. That state is a map from each
 * live activity to its last lifecycle step, a weak reference to the latest created or resumed
 * activity, and counts of created and resumed activities. The query methods only read this state,
 * so their answers reflect only callbacks received after registration.
 */
package com.dorroto.sdk.amberadsdk.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

object ActivityLifeAware : Application.ActivityLifecycleCallbacks {

    /**
     * Integer codes stored in the state map; ON_NONE is what getActivityLifeState returns for an
     * activity with no entry.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ActivityLifeState {
        companion object {
            var ON_NONE = 0
            var ON_CREATE = 1
            var ON_START = 2
            var ON_RESUME = 3
            var ON_PAUSE = 4
            var ON_STOP = 5
            var ON_DESTROY = 6
        }
    }

    /**
     * Holds activities strongly until onActivityDestroyed removes them, so ON_DESTROY is never
     * stored and destroyed activities read as ON_NONE.
     */
    private val mActivityLifeStateMap: MutableMap<Activity, Int> = LinkedHashMap()
    /**
     * Weak so this singleton does not keep an activity alive; get() may return null once the
     * activity is collected.
     */
    private var mCurActivityWeakRef: WeakReference<Activity>? = null
    /**
     * Raised on resume and lowered on pause; when switching from A to B, A pauses before B
     * resumes, so it briefly goes 1→0→1.
     */
    private var mForegroundActivityCount: Int = 0
    /**
     * Created minus destroyed activities.
     */
    private var mAliveActivityCount: Int = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        mActivityLifeStateMap[activity] = ActivityLifeState.ON_CREATE
        mCurActivityWeakRef = WeakReference(activity)
        mAliveActivityCount++
    }

    override fun onActivityStarted(activity: Activity) {
        mActivityLifeStateMap[activity] = ActivityLifeState.ON_START
        // Checks the reference object, not its referent, so a cleared reference is not refilled
        // here; the next onActivityResumed sets it.
        if (mCurActivityWeakRef == null) {
            mCurActivityWeakRef = WeakReference(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        mActivityLifeStateMap[activity] = ActivityLifeState.ON_RESUME
        // The resumed activity is the current one, also when the user returns to an earlier one.
        mCurActivityWeakRef = WeakReference(activity)
        mForegroundActivityCount++
    }

    override fun onActivityPaused(activity: Activity) {
        mActivityLifeStateMap[activity] = ActivityLifeState.ON_PAUSE
        mForegroundActivityCount--
    }

    override fun onActivityStopped(activity: Activity) {
        mActivityLifeStateMap[activity] = ActivityLifeState.ON_STOP
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        mActivityLifeStateMap.remove(activity)
        mAliveActivityCount--
    }

    fun getCurrentActivity(): Activity? {
        return mCurActivityWeakRef?.get()
    }

    fun getActivityLifeState(activity: Activity): Int {
        return mActivityLifeStateMap[activity] ?: ActivityLifeState.ON_NONE
    }

    fun hasAliveActivity(): Boolean {
        return mAliveActivityCount > 0
    }

    fun hasForegroundActivity(): Boolean {
        return mForegroundActivityCount > 0
    }
}
