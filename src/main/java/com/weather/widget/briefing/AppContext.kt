/*
 * Publishes this Application through the companion fields, sets up view skinning, counts started
 * activities, and runs a fixed chain of startup steps. Those steps cover global config, weather
 * auto work, the AB value, statistics, ads, the keep-alive service launcher and privacy settings.
 * The companion fields are assigned first, so code run later in onCreate can read them without
 * hitting an uninitialized lateinit. activityCount is shared state that only the lifecycle
 * callbacks change.
 */
package com.weather.widget.briefing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.renrafen.lib.applive.AppLiveManager
import com.renrafen.lib.config.GlobalConfig
import com.renrafen.lib.config.domain.Build4WorldDomainConfig
import com.renrafen.lib.statistical.privacy.PrivacyManager
import com.weather.widget.briefing.ad.AdWrapper
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.service.NewWeatherService
import com.weather.widget.briefing.statistical.StatisticalWrapper
import com.weather.widget.briefing.utils.ABTestHelper
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.PreferenceManager

import skin.support.SkinCompatManager
import skin.support.app.SkinAppCompatViewInflater
import skin.support.app.SkinCardViewInflater
import skin.support.constraint.app.SkinConstraintViewInflater
import skin.support.design.app.SkinMaterialViewInflater

class AppContext : Application() {

    /**
     * Raised on each activity start and lowered on each stop, so it holds the number of started
     * but not yet stopped activities; 0 means none is in the started state.
     */
    var activityCount = 0

    override fun onCreate() {
        super.onCreate()

        // Both fields end up holding this same instance, and they are set before the callbacks and
        // init steps below are registered or run.
        context = this
        mAppContext = this

        //换肤初始化
        SkinCompatManager

                .withoutActivity(this)                         // 不涉及 Activity 换肤
                .addInflater(SkinAppCompatViewInflater())  // 基础控件换肤初始化
                .addInflater(SkinMaterialViewInflater())   // material design 控件换肤初始化[可选]
                .addInflater(SkinConstraintViewInflater()) // ConstraintLayout 控件换肤初始化[可选]
                .addInflater(SkinCardViewInflater())       // CardView v7 控件换肤初始化[可选]
                .loadSkin()

        // Of these callbacks only onActivityStarted and onActivityStopped do work; the rest are
        // empty bodies the interface requires.
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity) {
                Logs.d(tag = "AppContext", msg = "onActivityStarted")
                activityCount++
            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                Logs.d(tag = "AppContext", msg = "onActivityStopped")
                activityCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }
        })

        // These steps run one after another in this order on the main thread during onCreate.
        initGlobalConfig()
        initWeather()
        initABTest()
        initStatistical()
        initAds()
        initAppLive()
        initPrivacy()
    }

    private fun initABTest() {
        // A new AB value is generated and saved only when none is stored yet, so later launches
        // keep the value chosen the first time.
        if (ABTestHelper.userPropertiesOfABIsNull()) {
            ABTestHelper.saveABValue(ABTestHelper.getNewABValue())
        }
    }

    private fun initGlobalConfig() {
        GlobalConfig.getInstance().init(this)
        GlobalConfig.getInstance().setDomainConfig(Build4WorldDomainConfig().setDebugMode(false))
    }

    private fun initAppLive() {
        AppLiveManager
                .getInstance()
                .addService(NewWeatherService::class.java)
                .setServiceLauncher(object : AppLiveManager.ServiceLauncher {
                    // Returns true once a start call went through, false if it threw. On API 26
                    // and above, an intent whose component is NewWeatherService goes to
                    // startForegroundService, while any other intent, or any intent below API 26,
                    // goes to startService. For example, a NewWeatherService intent on API 30
                    // takes the foreground path, and the same intent on API 24 falls through to
                    // startService.
                    override fun onStartService(intent: Intent): Boolean {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                val componentName = intent.component

                                if (componentName != null) {
                                    val serviceName = componentName.className

                                    if (NewWeatherService::class.java.name == serviceName) {
                                        startForegroundService(intent)

                                        return true
                                    }
                                }
                            }

                            startService(intent)

                            return true
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        return false
                    }
                }).startLiveService()
    }

    private fun initWeather() {
        val isFirstOpen = isFirstOpen()

        // On the first open no automatic weather work is started here.
        if (!isFirstOpen) {
            WeatherManagerFactory
                    .createWeatherManagerFactory()
                    .startAutoWork()

        }
    }

    private fun isFirstOpen(): Boolean {
        val mPreferenceManager = PreferenceManager.getInstance(this)
        // When the key is absent the default true applies, so a fresh install counts as a first
        // open; the elvis also maps a null result to true.
        return mPreferenceManager.getBoolean("first_open", true) ?: true
    }

    private fun initStatistical() {
        StatisticalWrapper.init(this)
    }

    private fun initAds() {
        AdWrapper.init()
    }

    private fun initPrivacy() {
        // Each setter returns the manager, so the whole configuration is applied in a single chain
        // after init(this).
        PrivacyManager.getInstance()
                .init(this)
                .setPrivacyLevel(this, 2)
                .setIconRes(R.mipmap.ic_launcher)
                .setNameRes(R.string.app_name)
                .setPrivacyVersion(1)
                .setPrivacyUrl("https://policy.example/privacy")
                .setTermsOfUse("https://policy.example/terms-of-use")
    }

    companion object {
        lateinit var context: Context
        lateinit var mAppContext: AppContext
    }
}
