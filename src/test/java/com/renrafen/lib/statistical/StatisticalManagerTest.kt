/*
 * Checks how StatisticalManager routes events to its Firebase and Facebook channels, including a
 * Firebase controller that can veto single events. It also checks that AppUseInfo logs the use-day
 * and daily-report events once per day. Both recorded-event lists are cleared first, so the
 * asserts see only this test's events.
 */
package com.renrafen.lib.statistical

import android.app.Application
import android.content.Context
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.renrafen.lib.appusage.AppUseInfo
import com.renrafen.lib.config.GlobalConfig
import com.renrafen.lib.statistical.facebook.FacebookEvent
import com.renrafen.lib.statistical.firebase.FirebaseEvent
import com.renrafen.lib.statistical.firebase.extra.DefaultEventController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StatisticalManagerTest {

    @Test
    fun eventsReachChannelsByTypeAndFirebaseOnlyWhenItsControllerAllows() {
        val ctx = RuntimeEnvironment.getApplication()
        GlobalConfig.getInstance().init(ctx)
        FirebaseAnalytics.LOGGED.clear()
        AppEventsLogger.LOGGED.clear()
        // The Firebase controller drops only "blocked". Facebook has no such controller, so it
        // receives all four events.
        FirebaseEvent.getInstance().setDefaultEventController(object : DefaultEventController() {
            override fun needSend(context: Context?, eventName: String?) = eventName != "blocked"
        })
        val manager = StatisticalManager.getInstance()
        manager.addEventAble(FirebaseEvent.getInstance())
        // Each default type is added right after its channel. The asserts expect sendAllEvent to
        // reach both channels.
        manager.addDefaultType(4)
        FacebookEvent.getInstance().init("fb-id")
        manager.addEventAble(FacebookEvent.getInstance())
        manager.addDefaultType(16)

        manager.sendAllEvent(ctx, "main_pv")
        manager.sendAllEvent(ctx, "blocked")
        manager.sendAllEvent(ctx, "theme_change", hashMapOf("theme_value" to "b"))
        // Sent with type 16 only, this event is expected on the Facebook side alone.
        manager.sendEvent(ctx, 16, "ad_config_load_time", mapOf("load_time" to "5"))

        assertEquals(listOf("main_pv", "theme_change"), FirebaseAnalytics.LOGGED.map { it.name })
        assertEquals("b", FirebaseAnalytics.LOGGED[1].params.getString("theme_value"))
        assertEquals(listOf("main_pv", "blocked", "theme_change", "ad_config_load_time"), AppEventsLogger.LOGGED.map { it.name })
        assertEquals("fb-id", AppEventsLogger.LOGGED[0].appId)

        // a use day and the daily report count once per day
        FirebaseAnalytics.LOGGED.clear()
        // The second addUseDay and the second startWork on the same day add nothing. Only one
        // Firebase event is logged, with use_day and install_day both "1".
        AppUseInfo.getInstance().addUseDay()
        AppUseInfo.getInstance().addUseDay()
        AppUseInfo.getInstance().startWork(arrayOf("daily_report"))
        AppUseInfo.getInstance().startWork(arrayOf("daily_report"))
        assertEquals(1, FirebaseAnalytics.LOGGED.size)
        assertEquals("1", FirebaseAnalytics.LOGGED[0].params.getString("use_day"))
        assertEquals("1", FirebaseAnalytics.LOGGED[0].params.getString("install_day"))
    }
}
