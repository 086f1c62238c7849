/*
 * Hosts four tab pages in a single content container and switches between them by showing one
 * fragment and hiding the rest, so pages that already exist are never recreated. Data reaches the
 * fragments only through the ParentAction properties, which pass through MainModel's LiveData
 * streams; fragments call back into the activity to open pages, refresh weather or edit cities.
 * Launch intents decide the first page, whether the home ad may load, and which notification click
 * is recorded. On API 26+, the first back press on the home tab offers to pin a widget, and a
 * dynamically registered receiver listens for the pin's success broadcast.
 */
package com.weather.widget.briefing.ui

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LiveData
import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.geo.GeoLocation
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.core.weather.weatherdata.Day
import com.weather.widget.briefing.core.weather.weatherdata.Hour
import com.weather.widget.briefing.statistical.StatisticalWrapper
import com.weather.widget.briefing.ui.base.BaseActivity
import com.weather.widget.briefing.ui.daily.DailyFragment
import com.weather.widget.briefing.ui.home.HomeFragment
import com.weather.widget.briefing.ui.hourly.HourlyFragment
import com.weather.widget.briefing.ui.radar.RadarFragment
import com.weather.widget.briefing.ui.widget.AppWidgetBroadcastReceiver
import com.weather.widget.briefing.ui.widget.WeatherWidget
import com.weather.widget.briefing.ui.widget.dialog.AddWidgetTipDialog
import com.weather.widget.briefing.ui.widget.dialog.EditCityDialog
import com.weather.widget.briefing.ui.widget.tablayout.CommonTabLayout
import com.weather.widget.briefing.ui.widget.tablayout.SimpleTabSelectListener
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.PreferenceManager
import com.weather.widget.briefing.utils.StatusUtil

/**
 * Application main page. The page is responsible for managing and displaying four fragments:
 * - [HomeFragment]
 * - [HourlyFragment]
 * - [DailyFragment]
 * - [RadarFragment]
 * */
class MainActivity : BaseActivity(), ParentAction {

    /**
     * Gates home-page ad loading. onCreate overwrites it from the "ShowAd" extra, which defaults
     * to false, so it is true only after start(), a "Daily" target page, or setCanShowAd().
     */
    private var canShowAdFirst = true
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears
     * ACTION_CREATE_APPWIDGET broadcasts while this activity exists.
     */
    private val createAppWidgetReceiver = AppWidgetBroadcastReceiver()
    private val tabLayout by lazy { findViewById<CommonTabLayout>(R.id.tabLayout) }
    internal val mainModel: MainModel by viewModels {
        MainModelFactory(this)
    }
    /**
     * Positions must match the INDEX_* constants, because showFragment looks up a fragment's tag
     * by its tab index.
     */
    private val fragmentTags = arrayOf("HOME", "HOURLY", "DAILY", "RADAR")

    /**
     * Built on first use. Picking a city or deleting one is forwarded straight to the model, which
     * then updates the LiveData the fragments observe.
     */
    private val editCityDialog: EditCityDialog by lazy {
        EditCityDialog(this)
            .onItemSelected {
                mainModel.selectCityWeather(it)
            }
            .onItemDeleted {
                mainModel.deleteCityWeather(it)
            }
    }

    /**
     * Each unit LiveData it exposes is observed in observerUnit, so a unit change reformats the
     * shown weather.
     */
    private val unitManager = WeatherUnitManager.createWeatherUnitManager()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusUtil.setFullScreenWithStatus(this)
        setContentView(R.layout.activity_main)
        StatisticalWrapper.mainPv()

        // A missing extra yields false, so an intent from newIntent() or clickNotification()
        // starts with home ads disabled.
        canShowAdFirst = intent.getBooleanExtra("ShowAd", false)

        // Records the notification click before any UI is set up; onNewIntent repeats this for
        // intents delivered later.
        parseIntent(intent)

        val filter = IntentFilter().apply {
            addAction(ACTION_CREATE_APPWIDGET)
        }

        registerReceiver(createAppWidgetReceiver, filter)

        // Both the granted and denied callbacks start the model, so weather loading never waits on
        // the permission result.
        requestLocatePermission(
            PERMISSION_REQUEST_CODE,
            { mainModel.start() },
            { mainModel.start() }
        )
        // The listener and tab data are set before openHome or openDailyPage run, since those set
        // tabLayout.currentTab.
        tabLayout.setTabData(mainModel.prepareTabData())
        tabLayout.setOnTabSelectListener(object : SimpleTabSelectListener() {
            override fun onTabSelect(position: Int) {
                when(position) {
                    INDEX_HOME -> {
                        val fragment = HomeFragment.newInstance(supportFragmentManager)
                        showFragment(fragment, position)

                        // Loads the ad only once per fragment: it must be attached, not already
                        // loaded, and ads must be allowed by canShowAdFirst.
                        if (fragment.isAdded && !fragment.adLoaded && canShowAdFirst) {
                            fragment.loadAd()
                        }
                    }
                    INDEX_HOURLY -> {
                        StatisticalWrapper.homeHourlyTabClick()
                        showFragment(HourlyFragment.newInstance(supportFragmentManager), position)
                    }
                    INDEX_DAILY -> {
                        StatisticalWrapper.homeDailyTabClick()
                        showFragment(DailyFragment.newInstance(supportFragmentManager), position)
                    }
                    INDEX_RADAR -> {
                        StatisticalWrapper.homeRadarTabClick()
                        showFragment(RadarFragment.newInstance(supportFragmentManager), position)
                    }
                }
            }

            // Double-tapping a tab scrolls its page to the top; see scrollFragmentToTop for which
            // tabs respond.
            override fun onTabDoubleClick(position: Int) {
                scrollFragmentToTop(position)
            }
        })

        // Only the exact string "Daily" changes the start page and also enables ads; a null or any
        // other value opens home.
        when(targetPage()) {
            "Daily" -> {
                canShowAdFirst = true
                openDailyPage()
            }
            else -> {
                openHome()
            }
        }

        observerUnit()
    }

    /**
     * Every unit stream triggers the same resetUnit call. LiveData also delivers a stream's
     * current value when the observer becomes active, so resetUnit can run right after onCreate as
     * well as on later changes.
     */
    private fun observerUnit() {
        unitManager.clockUnitLiveData.observe(this) { mainModel.resetUnit() }
        unitManager.speedUnitLiveData.observe(this) { mainModel.resetUnit() }
        unitManager.distanceUnitLiveData.observe(this) { mainModel.resetUnit() }
        unitManager.presUnitLiveData.observe(this) { mainModel.resetUnit() }
        unitManager.precUnitLiveData.observe(this) { mainModel.resetUnit() }
        unitManager.tempUnitLiveData.observe(this) { mainModel.resetUnit() }
        unitManager.dateFormatLiveData.observe(this) { mainModel.resetUnit() }
    }

    /**
     * Control the display and hiding of fragment.
     *
     * <p> Use show and hide to control display and hiding to optimize switching performance.</p>
     *
     * @param showFragment The fragment to be displayed.
     * @param showIndex The [INDEX_HOME, INDEX_HOURLY, INDEX_DAILY, INDEX_RADAR] corresponding to the fragment to be displayed.
     *
     * */
    private fun showFragment(showFragment: Fragment, showIndex: Int) {
        // Example: showIndex 2 with HOME and HOURLY already added and DAILY absent. HOME and
        // HOURLY are hidden, the DAILY lookup is null so nothing happens for it, existFragment
        // stays false, and the fragment is added under tag "DAILY".
        val tag = fragmentTags[showIndex]
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        var existFragment = false
        for (fragmentTag in fragmentTags) {
            // Kotlin's infix or does not short-circuit, so every tag is visited and every other
            // fragment gets hidden, even after a match.
            existFragment = existFragment or showIfEqualElseHide(
                fragmentTransaction,
                showFragment,
                supportFragmentManager.findFragmentByTag(fragmentTag)
            )
        }

        if (!existFragment) {
            fragmentTransaction.add(R.id.contentView, showFragment, tag)
        }

        // When isSafeToCommitTransactions is false, nothing is committed and the page does not
        // change, although the callers still move the tab indicator.
        if (isSafeToCommitTransactions) {
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * The radar tab has no branch here, so double-tapping it does nothing and records no
     * statistic.
     */
    private fun scrollFragmentToTop(position: Int) {
        when(position) {
            INDEX_HOME -> {
                StatisticalWrapper.homeTabDoubleClick()
                HomeFragment.newInstance(supportFragmentManager).scrollToTop()
            }
            INDEX_HOURLY -> {
                StatisticalWrapper.homeHourlyTabDoubleClick()
                HourlyFragment.newInstance(supportFragmentManager).scrollToTop()
            }
            INDEX_DAILY -> {
                StatisticalWrapper.homeDailyTabDoubleClick()
                DailyFragment.newInstance(supportFragmentManager).scrollToTop()
            }
        }
    }

    /**
     * Returns true only when the target is non-null and equal to the fragment found under a tag.
     * Otherwise that fragment, if any, is hidden, and an empty tag slot is skipped.
     */
    private fun showIfEqualElseHide(fragmentTransaction: FragmentTransaction, showFragment: Fragment?, existFragment: Fragment?): Boolean {
        var isShow = false
        if (showFragment != null && showFragment == existFragment) {
            fragmentTransaction.show(showFragment)
            isShow = true
        } else {
            existFragment?.let { fragmentTransaction.hide(it) }
        }
        return isShow
    }

    /**
     * Each open method switches the fragment first and then syncs the tab indicator, keeping the
     * indicator on the page that was requested.
     */
    private fun openHome() {
        showFragment(HomeFragment.newInstance(supportFragmentManager), INDEX_HOME)
        tabLayout.currentTab = INDEX_HOME
    }

    override fun openHourlyPage() {
        showFragment(HourlyFragment.newInstance(supportFragmentManager), INDEX_HOURLY)
        tabLayout.currentTab = INDEX_HOURLY
    }

    override fun openDailyPage() {
        showFragment(DailyFragment.newInstance(supportFragmentManager), INDEX_DAILY)
        tabLayout.currentTab = INDEX_DAILY
    }

    override fun openRadarPage() {
        showFragment(RadarFragment.newInstance(supportFragmentManager), INDEX_RADAR)
        tabLayout.currentTab = INDEX_RADAR
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        // Back on any non-home tab returns to home instead of leaving the activity.
        if (tabLayout.currentTab != INDEX_HOME) {
            openHome()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ the first back press on home shows the widget tip instead of exiting.
            // Both dialog buttons set the preference, so later presses exit normally.
            val hasPressBack = notFirstPressBack()
            if (!hasPressBack) {
                showAddWidgetDialog()
            }
            else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * These getters expose the model's streams to the fragments through ParentAction without
     * handing them the model itself.
     */
    override val weatherLiveData: LiveData<CityWeather> get() {
        return mainModel.weather
    }

    override val hourlyLiveData: LiveData<List<Hour>> get() {
        return mainModel.hourly
    }

    override val dailyLiveData: LiveData<List<Day>> get() {
        return mainModel.daily
    }

    override val locationLiveData: LiveData<GeoLocation> get() {
        return mainModel.location
    }

    override val currentCityNameLiveData: LiveData<String> get() {
        return mainModel.currentCityName
    }

    override val cityChangedLiveData: LiveData<Any> get() {
        return mainModel.changeCityLiveData
    }

    override fun showEditCity() {
        StatisticalWrapper.homeCityClick()
        // The dialog receives the model's current city list each time it is opened.
        editCityDialog.show(mainModel.allCityWeather)
    }

    override fun refreshCurrentWeather() {
        mainModel.refreshCurrent()
    }

    override fun forceRefreshCurrentWeather() {
        mainModel.forceRefreshCurrent()
    }

    override fun canShowAd(): Boolean {
        return canShowAdFirst
    }

    override fun setCanShowAd() {
        canShowAdFirst = true
    }

    /**
     * Reads whatever intent is current; after onNewIntent calls setIntent, this reflects the
     * newest delivery.
     */
    private fun targetPage(): String? {
        return intent.getStringExtra("TargetPage")
    }

    private fun notFirstPressBack(): Boolean {
        // The elvis fallback treats a null result from the preference store as not pressed yet.
        return PreferenceManager.getInstance(this)
            .getBoolean("already_press_back", false) ?: false
    }

    private fun alreadyPressBack() {
        PreferenceManager.getInstance(this)
            .putBoolean("already_press_back", true)
    }

    private fun showAddWidgetDialog() {
        // Reuses a dialog the fragment manager already holds, for example one restored after
        // recreation, and re-attaches the callbacks that restoring does not carry over.
        var dialog = supportFragmentManager
            .findFragmentByTag("AddWidgetTipDialog") as AddWidgetTipDialog?

        if (dialog == null) {
            dialog = AddWidgetTipDialog()
        }

        // The first callback tries to pin a widget and the second exits the activity. Both mark
        // back as already pressed.
        dialog.setCallback(
            {
                StatisticalWrapper.widgetClickAdd()
                addWidgetToHomePage()
                alreadyPressBack()
            },
            {
                alreadyPressBack()
                finish()
            }
        )

        // Skips showing when the dialog is already added or visible, so repeated back presses do
        // not stack copies.
        if (!dialog.isAdded && !dialog.isVisible) {
            dialog.show(supportFragmentManager, "AddWidgetTipDialog")
        }
    }

    private fun addWidgetToHomePage() {
        // Widget pinning needs API 26, and the launcher must also report support. When it does
        // not, nothing happens and no callback is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val context = this
            val appWidgetManager = getSystemService(AppWidgetManager::class.java)
            val myProvider = ComponentName(context, WeatherWidget::class.java)
            var successCallback: PendingIntent? = null
            if (appWidgetManager.isRequestPinAppWidgetSupported) {
                // The broadcast uses ACTION_CREATE_APPWIDGET, the action createAppWidgetReceiver
                // is registered for, so a successful pin is reported to it.
                val intent = Intent().apply {
                    action = ACTION_CREATE_APPWIDGET
                }
                successCallback = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

            if (successCallback != null) {
                appWidgetManager.requestPinAppWidget(myProvider, null, successCallback)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        StatisticalWrapper.mainPv()
        Logs.d("MainActivity", "onNewIntent >>> ActivityCount = ${AppContext.mAppContext.activityCount}")
        // When the Home tab is current, just refresh the fragment.
        if (tabLayout.currentTab == INDEX_HOME) {
            val fragment = HomeFragment.newInstance(supportFragmentManager)
            showFragment(fragment, INDEX_HOME)
            fragment.apply {
                if (isAdded) {
                    // With a zero activity count, an ad that was loaded is hidden; with a nonzero
                    // count, a missing ad is loaded. Other combinations leave the ad unchanged,
                    // and canShowAdFirst is not consulted here.
                    if (AppContext.mAppContext.activityCount == 0 && adLoaded) {
                        hideAd()
                    } else if (AppContext.mAppContext.activityCount != 0 && !adLoaded) {
                        loadAd()
                    }
                }
            }
        }

        // The new intent replaces the activity's own, so targetPage reads its TargetPage: a widget
        // forecast-row click into the open activity shows the daily page.
        intent?.apply { parseIntent(this) }
        setIntent(intent)
        if (targetPage() == "Daily") openDailyPage()

        // Runs after the page switch, so the new page is already chosen when the superclass
        // handles the intent.
        super.onNewIntent(intent)
    }

    override fun onPause() {
        Logs.d("MainActivity", "onPause")
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in onCreate; skipping it would leak the receiver
        // registration.
        unregisterReceiver(createAppWidgetReceiver)
    }

    private fun parseIntent(intent: Intent) {
        // A missing extra gives 0, which, like any id outside 1002 to 1007, records no click.
        val clickConfigId = intent.getIntExtra("CLICK_NOTIFICATION_ID", 0)

        when (clickConfigId) {
            1002 -> {
                StatisticalWrapper.notificationClick("morning_report")
            }
            1003 -> {
                StatisticalWrapper.notificationClick("night_report")
            }
            1004 -> {
                StatisticalWrapper.notificationClick("weather_warn")
            }
            1005 -> {
                StatisticalWrapper.notificationClick("bad_weather")
            }
            1006 -> {
                StatisticalWrapper.notificationClick("temperature")
            }
            1007 -> {
                StatisticalWrapper.notificationClick("weather_warn_other")
            }
        }
    }

    companion object {

        /**
         * Passed to requestLocatePermission to identify the location permission request.
         */
        private const val PERMISSION_REQUEST_CODE = 0

        private const val INDEX_HOME = 0

        private const val INDEX_HOURLY = 1

        private const val INDEX_DAILY = 2

        private const val INDEX_RADAR = 3

        /**
         * Shared by the PendingIntent in addWidgetToHomePage and the receiver's IntentFilter; the
         * two must stay identical.
         */
        private const val ACTION_CREATE_APPWIDGET = "CreateWeatherWidget"

        /**
         * The only entry point that sets ShowAd, so only activities started this way allow the
         * home ad from the start. FLAG_ACTIVITY_NEW_TASK lets a non-activity context launch it.
         */
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("ShowAd", true)
            }
            context.startActivity(intent)
        }

        fun newIntent(context: Context): Intent {
            return Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        /**
         * channelId is read back by parseIntent, which turns ids 1002 to 1007 into click
         * statistics.
         */
        fun clickNotification(context: Context, channelId: Int): Intent {
            return Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("CLICK_NOTIFICATION_ID", channelId)
            }
        }
    }
}
