package com.weather.widget.briefing.ad

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dorroto.sdk.amberadsdk.AmberAdSdk
import com.dorroto.sdk.amberadsdk.admob.AdMobAdPlatformCreator
import com.dorroto.sdk.amberadsdk.facebook.FacebookAdPlatformCreator
import com.dorroto.sdk.amberadsdk.feed.base.AmberFeedAd
import com.dorroto.sdk.amberadsdk.feed.base.AmberFeedAdListener
import com.dorroto.sdk.amberadsdk.feed.base.FeedMediaTemplate
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAd
import com.dorroto.sdk.amberadsdk.manager.AmberFeedManager
import com.dorroto.sdk.amberadsdk.manager.AmberSplashManager
import com.dorroto.sdk.amberadsdk.manager.IAmberFeedManager
import com.dorroto.sdk.amberadsdk.module.ModuleConfig
import com.dorroto.sdk.amberadsdk.splash.base.AmberSplashAd
import com.dorroto.sdk.amberadsdk.splash.base.AmberSplashAdListener
import com.dorroto.sdk.amberadsdk.splash.base.SplashParams
import com.google.firebase.analytics.FirebaseAnalytics
import com.renrafen.lib.config.DomainConfig
import com.renrafen.lib.config.GlobalConfig
import com.renrafen.lib.config.domain.Build4WorldDomainConfig
import com.renrafen.lib.statistical.EventAble
import com.renrafen.lib.statistical.StatisticalManager
import com.weather.widget.briefing.R
import com.weather.widget.briefing.ad.base.BaseInterstitialAd
import com.weather.widget.briefing.ad.base.BaseNativeAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import java.util.concurrent.CopyOnWriteArrayList

/** The ad jobs as the app runs them, against the stand-in server's ad configuration and the ad stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdJobsTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        // what AppContext does before AdWrapper.init()
        app = RuntimeEnvironment.getApplication()
        GlobalConfig.getInstance().init(app)
        StandInServer.start()
        GlobalConfig.getInstance().domainConfig = Build4WorldDomainConfig()
        SDK_EVENTS.clear()
        FirebaseAnalytics.LOGGED.clear()
    }

    @Test
    fun initRegistersThePlatformsAndLoadsTheAdSettings() {
        AdWrapper.init()

        val config = AmberAdSdk.getInstance().initialConfig
        assertTrue(config.getAdPlatformCreator(50002) is AdMobAdPlatformCreator)
        assertTrue(config.getAdPlatformCreator(50001) is FacebookAdPlatformCreator)
        assertTrue(ModuleConfig.getInstance().adMobAdaptiveAdSizeHeight > 0)
        val load = waitFor("ad settings") { SDK_EVENTS.firstOrNull { it.first == "ad_config_load_time" } }
        assertEquals("true", load.second["isSuccess"])
    }

    @Test
    fun homeNativeAdShowsInItsContainerAndCountsItsImpressionAndClickInFirebase() {
        AdWrapper.init()
        val adRoot = container()

        AdWrapper.NativeAd.HomeNativeAd().loadAd(adRoot.context, adRoot)

        val title = waitFor("native ad") { adRoot.findViewById<TextView>(R.id.tv_ad_title) }
        // AdMob is first in the chain; the stand-in's texts name the sdk unit, which ends with the app's unit
        assertTrue(title.text.toString(), title.text.startsWith("Headline ca-app-pub-"))
        assertTrue(title.text.toString(), title.text.endsWith("/YOUR_HOME_NATIVE_UNIT_ID"))
        val cta = adRoot.findViewById<TextView>(R.id.tv_ad_todo).text.toString()
        assertTrue(cta, cta.startsWith("Call to action ") && cta.endsWith("/YOUR_HOME_NATIVE_UNIT_ID"))
        assertEquals(View.VISIBLE, adRoot.visibility)

        val impression = waitFor("impression") { FirebaseAnalytics.LOGGED.singleOrNull { it.name == "bi_ad_impression" } }
        assertEquals("YOUR_HOME_NATIVE_UNIT_ID", impression.params.getString("placement_id"))
        adRoot.findViewById<View>(R.id.tv_ad_todo).performClick()
        waitFor("click") { FirebaseAnalytics.LOGGED.singleOrNull { it.name == "bi_ad_click" } }
    }

    @Test
    fun interstitialShowsCountsItsImpressionInFirebaseAndTellsTheAppWhenClosed() {
        AdWrapper.init()
        val ad = AdWrapper.InterstitialAd.FirstStartInterstitialAd()
        var showing = 0
        var closed = 0
        ad.setAdIsShowing { showing++ }
        ad.setInterstitialAdClose { closed++ }
        var loaded: AmberInterstitialAd? = null
        ad.setInterstitialAdLoaded { loaded = it }

        ad.loadAd(app)
        waitFor("interstitial") { loaded }
        assertTrue(ad.canShowAd())
        ad.showAd()
        waitFor("close") { closed.takeIf { it > 0 } }

        assertEquals(1, showing)
        assertEquals(1, closed)
        assertFalse(ad.canShowAd())
        val impression = FirebaseAnalytics.LOGGED.single { it.name == "bi_ad_impression" }
        assertEquals("YOUR_FIRST_START_UNIT_ID", impression.params.getString("placement_id"))
        assertEquals("3", impression.params.getString("ad_type"))
    }

    @Test
    fun cachePoolServesItsInterstitialAtOnceAndPassesOnItsClose() {
        AdWrapper.init()
        AdWrapper.startInterstitialAdCacheWork("CACHED_UNIT")
        try {
            waitFor("cached interstitial") {
                SDK_EVENTS.firstOrNull { it.first == "lib_ad_fill" && it.second["ad_unit_id"] == "CACHED_UNIT" }
            }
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
            waitFor("close") { closed.takeIf { it > 0 } }
            assertFalse(ad.canShowAd())
        } finally {
            AdWrapper.stopInterstitialAdCacheWork()
        }
    }

    @Test
    fun splashAndFeedRequestsGetThePlatformsFailure() {
        AdWrapper.init()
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

        waitFor("splash and feed") { if (splashError != null && feedError != null) true else null }
        // neither AdMob nor Audience Network builds splash (6) or feed (7) ads
        assertEquals("no platform serves ad type 6", splashError)
        assertEquals("no platform serves ad type 7", feedError)
        assertNotNull(feedSpace)
    }

    @Test
    fun placementWithoutConfigurationOrAnswerFailsCleanly() {
        AdWrapper.init()
        // a placement the server has no chain for
        val noChain = container()
        unitNativeAd("").loadAd(noChain.context, noChain)
        waitFor("failure") { if (noChain.visibility == View.GONE) true else null }
        assertEquals(0, noChain.childCount)

        // no answer at all: no setting and an unregistered config slot
        System.clearProperty(DomainConfig.BASE_URL_PROPERTY)
        GlobalConfig.getInstance().domainConfig = DomainConfig("none")
        try {
            val noAnswer = container()
            unitNativeAd("SOME_UNIT").loadAd(noAnswer.context, noAnswer)
            waitFor("failure") { if (noAnswer.visibility == View.GONE) true else null }
            val load = SDK_EVENTS.last { it.first == "ad_config_load_time" }
            assertEquals("false", load.second["isSuccess"])
        } finally {
            StandInServer.start()
        }
    }

    private fun unitNativeAd(unitId: String) = object : BaseNativeAd("YOUR_ADS_APP_ID", unitId) {
        override fun getViewBinder() = AdWrapper.NativeAd.HomeNativeAd().getViewBinder()
    }

    /** An ad container in an activity's content, as the fragments have it. */
    private fun container(): FrameLayout {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adRoot = FrameLayout(activity)
        activity.setContentView(adRoot, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return adRoot
    }

    /** Runs the main looper until [value] gives non-null; the configuration answers on another thread. */
    private fun <T> waitFor(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "no $what" }
            Thread.sleep(10)
        }
    }

    companion object {
        /** Events on the SDK's own channel (flag 32). */
        private val SDK_EVENTS = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

        init {
            StatisticalManager.getInstance().addEventAble(object : EventAble {
                override fun getEventType() = 32
                override fun sendEvent(context: Context?, eventName: String, values: Map<String, String>?) {
                    SDK_EVENTS += eventName to (values ?: emptyMap())
                }
            })
        }
    }
}
