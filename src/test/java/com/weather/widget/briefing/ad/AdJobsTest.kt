/*
 * Runs the ad jobs inside the launched app under LaunchApp.Runner, with the local server answering
 * ad configuration requests. Each test loads ads through AdWrapper, the base ad classes or a
 * platform controller built directly. It then waits with waitFor or pumpUntil, or advances the
 * main looper's clock with idle, until a callback, a view or a logged event appears. SDK_EVENTS
 * records channel 32 and is cleared together with the Firebase list before each test.
 */
package com.weather.widget.briefing.ad

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.dorroto.sdk.amberadsdk.AmberAdSdk
import com.dorroto.sdk.amberadsdk.NativeAdConfig
import com.dorroto.sdk.amberadsdk.ad.controller.IAdController
import com.dorroto.sdk.amberadsdk.ad.controller.IAdLoadProcessStrategy
import com.dorroto.sdk.amberadsdk.ad.core.IAd
import com.dorroto.sdk.amberadsdk.ad.error.AdError
import com.dorroto.sdk.amberadsdk.admob.AdMobAdPlatformCreator
import com.dorroto.sdk.amberadsdk.facebook.FacebookAdPlatformCreator
import com.dorroto.sdk.amberadsdk.feed.base.AmberFeedAd
import com.dorroto.sdk.amberadsdk.feed.base.AmberFeedAdListener
import com.dorroto.sdk.amberadsdk.feed.base.FeedMediaTemplate
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd
import com.dorroto.sdk.amberadsdk.listener.delegate.src.SrcAdListenerDelegate
import com.dorroto.sdk.amberadsdk.manager.AmberFeedManager
import com.dorroto.sdk.amberadsdk.manager.AmberSplashManager
import com.dorroto.sdk.amberadsdk.manager.IAmberFeedManager
import com.dorroto.sdk.amberadsdk.natived.base.AmberNativeAdImpl
import com.dorroto.sdk.amberadsdk.splash.base.AmberSplashAd
import com.dorroto.sdk.amberadsdk.splash.base.AmberSplashAdListener
import com.dorroto.sdk.amberadsdk.splash.base.SplashParams
import com.dorroto.sdk.amberadsdk.utils.ActivityLifeAware
import com.google.firebase.analytics.FirebaseAnalytics
import com.renrafen.lib.config.DomainConfig
import com.renrafen.lib.config.GlobalConfig
import com.renrafen.lib.statistical.EventAble
import com.renrafen.lib.statistical.StatisticalManager
import com.weather.widget.briefing.LaunchApp
import com.weather.widget.briefing.R
import com.weather.widget.briefing.ad.base.BaseInterstitialAd
import com.weather.widget.briefing.ad.base.BaseNativeAd
import com.weather.widget.briefing.ui.AppRun.pumpUntil
import com.weather.widget.briefing.ui.AppRun.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The ad jobs in the started app (AppContext runs AdWrapper.init), against the stand-in server's ad configuration and the ad stand-ins. */
@RunWith(LaunchApp.Runner::class)
class AdJobsTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Both lists live for the whole process, so they are emptied here to keep one test's
        // events out of the next.
        SDK_EVENTS.clear()
        FirebaseAnalytics.LOGGED.clear()
    }

    @Test
    fun initRegistersThePlatformsAndLoadsTheAdSettings() {
        // again as AppContext runs it, so its settings load is seen here
        AdWrapper.init()

        // Creators are looked up by platform id: 50002 must give the AdMob creator and 50001 the
        // Facebook one.
        val config = AmberAdSdk.getInstance().initialConfig
        assertTrue(config.getAdPlatformCreator(50002) is AdMobAdPlatformCreator)
        assertTrue(config.getAdPlatformCreator(50001) is FacebookAdPlatformCreator)
        // waitFor returns the first settings-load event on the SDK channel, and its isSuccess
        // value must be "true".
        val load = waitFor { SDK_EVENTS.firstOrNull { it.first == "ad_config_load_time" } }
        assertEquals("true", load.second["isSuccess"])
    }

    @Test
    fun homeNativeAdShowsInItsContainerAndCountsItsImpressionAndClickInFirebase() {
        val adRoot = container()

        // The container stays empty until the chain fills, so the title view is waited for rather
        // than read at once.
        AdWrapper.NativeAd.HomeNativeAd().loadAd(adRoot.context, adRoot)

        val title = waitFor { adRoot.findViewById<TextView>(R.id.tv_ad_title) }
        // AdMob is first in the chain; the stand-in's texts name the sdk unit, which ends with the app's unit
        assertTrue(title.text.toString(), title.text.startsWith("Headline ca-app-pub-"))
        assertTrue(title.text.toString(), title.text.endsWith("/YOUR_HOME_NATIVE_UNIT_ID"))
        val cta = adRoot.findViewById<TextView>(R.id.tv_ad_todo).text.toString()
        assertTrue(cta, cta.startsWith("Call to action ") && cta.endsWith("/YOUR_HOME_NATIVE_UNIT_ID"))
        // A filled container must end up visible.
        assertEquals(View.VISIBLE, adRoot.visibility)

        // singleOrNull also yields null when two impressions are logged, so a duplicate impression
        // stops this wait from succeeding.
        val impression = waitFor { FirebaseAnalytics.LOGGED.singleOrNull { it.name == "bi_ad_impression" } }
        assertEquals("YOUR_HOME_NATIVE_UNIT_ID", impression.params.getString("placement_id"))
        // Clicking the call-to-action view must log exactly one bi_ad_click event.
        adRoot.findViewById<View>(R.id.tv_ad_todo).performClick()
        waitFor { FirebaseAnalytics.LOGGED.singleOrNull { it.name == "bi_ad_click" } }
    }

    @Test
    fun interstitialShowsCountsItsImpressionInFirebaseAndTellsTheAppWhenClosed() {
        // The showing and close callbacks are counted so the test can check that each fires once
        // for a single show.
        val ad = AdWrapper.InterstitialAd.FirstStartInterstitialAd()
        var showing = 0
        var closed = 0
        ad.setAdIsShowing { showing++ }
        ad.setInterstitialAdClose { closed++ }
        var loaded: AmberInterstitialAd? = null
        ad.setInterstitialAdLoaded { loaded = it }

        // Loads with the application context, and waitFor returns once the loaded callback has
        // stored the ad.
        ad.loadAd(app)
        waitFor { loaded }
        assertTrue(ad.canShowAd())
        ad.showAd()
        // Nothing in the test closes the ad, so pumpUntil waits for the close to arrive from the
        // ad itself.
        pumpUntil { closed > 0 }

        assertEquals(1, showing)
        assertEquals(1, closed)
        // A shown interstitial is used up: canShowAd is false after the close.
        assertFalse(ad.canShowAd())
        val impression = FirebaseAnalytics.LOGGED.single { it.name == "bi_ad_impression" }
        assertEquals("YOUR_FIRST_START_UNIT_ID", impression.params.getString("placement_id"))
        assertEquals("3", impression.params.getString("ad_type"))
    }

    @Test
    fun cachePoolServesItsInterstitialAtOnceAndPassesOnItsClose() {
        // Starts the pool for CACHED_UNIT. A lib_ad_fill event for that unit on the SDK channel
        // means an interstitial is in the pool.
        AdWrapper.startInterstitialAdCacheWork("CACHED_UNIT")
        try {
            waitFor {
                SDK_EVENTS.firstOrNull { it.first == "lib_ad_fill" && it.second["ad_unit_id"] == "CACHED_UNIT" }
            }
            // With useCache = true, the ad takes its interstitial from that pool.
            val ad = BaseInterstitialAd("YOUR_ADS_APP_ID", "CACHED_UNIT", useCache = true)
            var loaded: AmberInterstitialAd? = null
            var closed = 0
            ad.setInterstitialAdLoaded { loaded = it }
            ad.setInterstitialAdClose { closed++ }

            ad.loadAd(app)
            // served from the pool within loadAd: no configuration round trip
            assertNotNull(loaded)
            assertTrue(ad.canShowAd())
            ad.showAd()
            pumpUntil { closed > 0 }
            assertFalse(ad.canShowAd())
        } finally {
            // Stopped in finally so that the pool's work does not outlast the test, even when an
            // assert fails.
            AdWrapper.stopInterstitialAdCacheWork()
        }
    }

    @Test
    fun splashAndFeedRequestsGetThePlatformsFailure() {
        var splashError: String? = null
        var feedError: String? = null
        var feedSpace: IAmberFeedManager? = null
        val activity = Robolectric.buildActivity(Activity::class.java).get()

        AmberSplashManager(activity, "YOUR_ADS_APP_ID", "SPLASH_UNIT", SplashParams(), object : AmberSplashAdListener {
            override fun onAdTick(millisUntilFinished: Long) {}
            override fun onAdRequest(ad: AmberSplashAd?) {}
            override fun onSuccess(ad: AmberSplashAd?) {}
            override fun onAdClicked(ad: AmberSplashAd?) {}
            override fun onSplashDismiss(ad: AmberSplashAd?) {}
            override fun onAdExposure(ad: AmberSplashAd?) {}
            override fun onError(errorMsg: String?) { splashError = errorMsg }
        }).requestAd()
        AmberFeedManager(app, "YOUR_ADS_APP_ID", "FEED_UNIT", object : AmberFeedAdListener {
            override fun onFeedAdChainBeginRun(manager: IAmberFeedManager?) { feedSpace = manager }
            override fun onAdRequest(ad: AmberFeedAd?) {}
            override fun onSuccess(ad: AmberFeedAd?) {}
            override fun onAdClicked(ad: AmberFeedAd?) {}
            override fun onADClose(ad: AmberFeedAd?) {}
            override fun onAdShow(ad: AmberFeedAd?) {}
            override fun onError(errorMsg: String?) { feedError = errorMsg }
        }, FeedMediaTemplate(1, 0.5f)).requestAd()

        // Waits until both requests have failed, in whatever order their errors arrive.
        pumpUntil { splashError != null && feedError != null }
        // neither AdMob nor Audience Network builds splash (6) or feed (7) ads
        assertEquals("no platform serves ad type 6", splashError)
        assertEquals("no platform serves ad type 7", feedError)
        // The feed chain still starts, and hands over its manager, before the failure.
        assertNotNull(feedSpace)
    }

    @Test
    fun placementWithoutAnswerFailsCleanly() {
        // no answer at all: no setting and an unregistered config slot
        val base = System.getProperty(DomainConfig.BASE_URL_PROPERTY)
        // Clearing the base URL property and installing a DomainConfig named "none" leaves the
        // settings request without an answer. The property is restored in finally for the tests
        // that follow.
        System.clearProperty(DomainConfig.BASE_URL_PROPERTY)
        GlobalConfig.getInstance().domainConfig = DomainConfig("none")
        try {
            val noAnswer = container()
            unitNativeAd("SOME_UNIT").loadAd(noAnswer.context, noAnswer)
            // A placement that cannot load hides its container and adds no view, and the settings
            // load is reported with isSuccess "false".
            pumpUntil { noAnswer.visibility == View.GONE }
            assertEquals(0, noAnswer.childCount)
            assertTrue(SDK_EVENTS.any { it.first == "ad_config_load_time" && it.second["isSuccess"] == "false" })
        } finally {
            System.setProperty(DomainConfig.BASE_URL_PROPERTY, base)
        }
    }

    @Test
    fun refreshedNativeAdsAreDrawnInTheirViewUntilDestroyed() {
        // Both platforms go through the same checks, each with a fresh container and ad.
        for (platform in listOf(50002, 50001)) {
            val adRoot = container()
            val ad = platformNativeAd(platform, adRoot)
            fun media() = adRoot.findViewById<View>(R.id.iv_ad_big_img)
            fun adChoices() = adRoot.findViewById<View>(R.id.iv_ad_choice)
            val media = media()
            val adChoices = adChoices()

            // With a refresh period of 10 000 ms, advancing the clock 10 100 ms passes the first
            // refresh time, which must replace the media view.
            ad.startRefresh(10_000)
            idle(10_100)
            assertNotSame(media, media())
            // Audience Network's AdChoices view comes with each ad; AdMob keeps the layout's image
            if (platform == 50001) assertNotSame(adChoices, adChoices())
            val refreshed = media()
            ad.destroy()
            // After destroy, 20 100 ms more cover two further refresh periods, yet the media view
            // must remain the same object.
            idle(20_100)
            assertSame("no refresh after destroy ($platform)", refreshed, media())
        }
    }

    @Test
    fun serialLoadReportsOnlyItsTimeoutWhenTheAdLoadsLater() {
        val results = mutableListOf<String>()
        // The delegate wraps the controller, and its strategy records each outcome in the order it
        // arrives.
        val controller = platformController(50002)
        val delegate = SrcAdListenerDelegate(controller, null)
        delegate.setAdLoadProcessStrategy(object : IAdLoadProcessStrategy<IAdController, IAd> {
            override fun onAdLoadSuccess(c: IAdController, ad: IAd) { results += "loaded" }
            override fun onAdLoadFailure(c: IAdController, e: AdError<*>) { results += e.errorMsg }
        })

        // The request starts the load timeout. Idling 15 000 ms lets the timeout fire first, so
        // the success that follows is dropped and only error_timeout is recorded.
        delegate.onAdRequest(controller)
        idle(15_000)
        delegate.onAdLoadSuccess(controller)
        assertEquals(listOf("error_timeout"), results)
    }

    @Test
    fun currentActivityIsTheOneResumedAfterTheNewestCloses() {
        app.registerActivityLifecycleCallbacks(ActivityLifeAware)
        try {
            val first = Robolectric.buildActivity(Activity::class.java).setup().pause()
            val second = Robolectric.buildActivity(Activity::class.java).setup().pause()
            // second was created after first, but first is resumed after second pauses. Once
            // second is destroyed, first must be the current activity.
            first.resume()
            second.stop().destroy()
            assertSame(first.get(), ActivityLifeAware.getCurrentActivity())
        } finally {
            // Unregistered in finally so the tracker does not follow activities from later tests.
            app.unregisterActivityLifecycleCallbacks(ActivityLifeAware)
        }
    }

    @Test
    fun reattachedAdViewSavesItsShownTimeWhenTheAppGoesToTheBackground() {
        // the app's process lifecycle, as ProcessLifecycleOwner moves it with its activities
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Moving the process to started means the later ON_STOP counts as going to the background.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        val adRoot = container()
        val ad = platformNativeAd(50002, adRoot)
        val adView = adRoot.getChildAt(0)
        idle(2_000)
        // scrolled out and back, as in a list
        adRoot.removeView(adView)
        // The same view is detached and attached again between two 2 000 ms spans, so its shown
        // time must carry across the reattach.
        adRoot.addView(adView)
        idle(2_000)

        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        val saved = GlobalConfig.getInstance().globalContext
            .getSharedPreferences("_lib_ad_impression_duration_tracker", Context.MODE_PRIVATE)
        // The tracker saves the event text under the ad's analytics uniqueId, and that text must
        // name the unit REFRESH_UNIT.
        val event = waitFor { saved.getString(ad.analyticsAdapter.uniqueId, null) }
        assertTrue(event, event.contains("\"ad_unit_id\":\"REFRESH_UNIT\""))
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A native ad controller of [platform] for the unit REFRESH_UNIT, as the chain builds it. */
    private fun platformController(platform: Int) =
        AmberAdSdk.getInstance().initialConfig.getAdPlatformCreator(platform).createAdController(app,
            NativeAdConfig.newBuilder().adTypeId(1).adLoadMethod(1).amberAppId("YOUR_ADS_APP_ID")
                .amberPlacementId("REFRESH_UNIT").sdkAppId("REFRESH_APP").sdkPlacementId("REFRESH_UNIT")
                .viewBinder(AdWrapper.NativeAd.HomeNativeAd().getViewBinder()).build())

    /** A native ad of [platform] loaded by its controller, its view shown in [adRoot]. */
    private fun platformNativeAd(platform: Int, adRoot: ViewGroup): AmberNativeAdImpl {
        var loaded: IAd? = null
        val controller = platformController(platform)
        // Failures are ignored here, so a failed load leaves loaded null for waitFor.
        controller.setAdLoadProcessStrategy(object : IAdLoadProcessStrategy<IAdController, IAd> {
            override fun onAdLoadSuccess(c: IAdController, ad: IAd) { loaded = ad }
            override fun onAdLoadFailure(c: IAdController, e: AdError<*>) {}
        })
        controller.loadAd()
        // Cast so callers can use startRefresh, destroy and analyticsAdapter.
        val ad = waitFor { loaded } as AmberNativeAdImpl
        adRoot.addView(ad.getAdView(adRoot))
        return ad
    }

    private fun unitNativeAd(unitId: String) = object : BaseNativeAd("YOUR_ADS_APP_ID", unitId) {
        override fun getViewBinder() = AdWrapper.NativeAd.HomeNativeAd().getViewBinder()
    }

    /** An ad container in an activity's content, as the fragments have it. */
    private fun container(): FrameLayout {
        // setup() takes the activity through resume, so the container is attached to a live window
        // before any ad view is added.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adRoot = FrameLayout(activity)
        activity.setContentView(adRoot, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return adRoot
    }

    companion object {
        /** Events on the SDK's own channel (flag 32). */
        private val SDK_EVENTS = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

        /**
         * Registered once, when the class is loaded, so this channel stays registered for every
         * test that follows. It records each event sent with type 32.
         */
        init {
            StatisticalManager.getInstance().addEventAble(object : EventAble {
                override fun getEventType() = 32
                override fun sendEvent(context: Context?, eventName: String, values: Map<String, String>?) {
                    // A null value map is stored as an empty map, so lookups by key still work.
                    SDK_EVENTS += eventName to (values ?: emptyMap())
                }
            })
        }
    }
}
