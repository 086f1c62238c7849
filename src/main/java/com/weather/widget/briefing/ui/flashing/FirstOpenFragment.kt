/*
 * Drives the launch screen along two paths chosen by a stored first-open flag. On a first launch
 * it shows the agreement and start button. After the start click, the locating flow loads two
 * interstitials, looks up weather for the current location and polls with a background timer. It
 * then shows a city list the user can extend or trim before pressing done. On later launches, and
 * after done, it loads all stored cities, plays an animation that adds them one by one, and polls
 * for the start interstitial for about seven seconds. Timers, ad callbacks and weather-manager
 * calls meet through volatile flags and timeStateLiveData, which a view-lifecycle observer turns
 * into screen changes.
 */
package com.weather.widget.briefing.ui.flashing

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.animation.ValueAnimator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.RenderMode
import com.renrafen.lib.statistical.privacy.PrivacyManager
import com.weather.widget.briefing.R
import com.weather.widget.briefing.ad.AdWrapper
import com.weather.widget.briefing.core.IWeatherManager
import com.weather.widget.briefing.core.WeatherManagerFactory
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.statistical.StatisticalWrapper
import com.weather.widget.briefing.ui.MainActivity
import com.weather.widget.briefing.ui.base.BaseFragment
import com.weather.widget.briefing.ui.search.SearchCityActivity
import com.weather.widget.briefing.ui.widget.WeatherTimeService
import com.weather.widget.briefing.utils.ABTestHelper
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.PreferenceManager
import com.weather.widget.briefing.utils.createRightsText
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import skin.support.SkinCompatManager

/**
 * Listens to the weather manager from onViewCreated until onDestroy, so city changes made during
 * locating reach the list. Most view access goes through the private findViewById, which needs the
 * fragment's view to exist.
 */
@Suppress("SENSELESS_COMPARISON")
class FirstOpenFragment : BaseFragment(), IWeatherManager.CityWeatherListener {
    companion object {

        /**
         * Returns the instance already registered under FRAGMENT_TAG if there is one, otherwise a
         * new one; later calls find it only if the caller adds it with FRAGMENT_TAG.
         */
        fun newInstance(fm: FragmentManager) : FirstOpenFragment {
            val fragment = fm.findFragmentByTag(FRAGMENT_TAG)
            return if (fragment is FirstOpenFragment) {
                fragment
            } else {
                FirstOpenFragment()
            }
        }

        /**
         * Shared limit for both polling loops: startTimer gives up after 7 one-second sleeps
         * (index 1 up to 8), locatingRunnable after 8 (index 1 through 8 inclusive).
         */
        private const val TIME_OVER_COUNT = 8
        /**
         * States posted to timeStateLiveData from the polling threads; the observer in
         * onViewCreated maps each one to a screen change.
         */
        private const val TIME_STATE_AD_LOADED = 1
        private const val TIME_STATE_TIME_OVER = 2
        private const val TIME_STATE_LOCATE_AD_LOADED = 3
        private const val TIME_STATE_LOCATE_TIME_OVER = 4

        /**
         * Preference key; a missing value reads as true, so a fresh install starts on the
         * first-open path.
         */
        const val FIRST_OPEN = "first_open"

        internal const val PERMISSION_REQUEST_CODE = 0

        const val FRAGMENT_TAG = "FirstOpenFragment"
    }

    private val TAG = "FlashingActivity"

    /**
     * Created lazily on first access; onDestroy touches it, so it is created then even on a path
     * that never loaded it.
     */
    internal val startAd by lazy {
        AdWrapper.InterstitialAd.FirstStartInterstitialAd()
    }
    private val locateAd by lazy {
        AdWrapper.InterstitialAd.FirstLocateInterstitialAd()
    }
    /**
     * Written with postValue from executor threads and read through value in the locating
     * coroutine; postValue hands the value to the main thread, so two posts before it runs deliver
     * only the later one.
     */
    private val timeStateLiveData = MutableLiveData<Int>()
    /**
     * These flags are set by ad callbacks and location results and polled from the executor
     * threads; volatile makes each write visible to the polling thread.
     */
    @Volatile
    private var loadAdResult = false
    @Volatile
    private var loadLocateAdResult = false
    @Volatile
    private var locateResult = false


    /**
     * Backs the editable located-city list and reads cities on every bind.
     */
    private val adapter = CityAdapter()

    /**
     * Backs the loading animation list, which the cityAnimValueLiveData observer fills one city at
     * a time.
     */
    private val animAdapter = CityAnimAdapter()
    /**
     * Carries the animator's current value, 0 to (city count + 1) * 10, to that observer.
     */
    private val cityAnimValueLiveData = MutableLiveData<Int>()
    /**
     * Set by onPause and cleared by refreshWeatherData and by a successful city search; startTimer
     * stops polling while it is set, and onResume reads it as a return after a pause.
     */
    @Volatile
    internal var activityFinished = false

    /**
     * Cleared by the start ad's close callback; onResume navigates to main while it is still set.
     */
    internal var lastAdHasShowed = false

    /**
     * Shared by CityAdapter and the loading animation. refreshWeatherData replaces the list
     * object, while other paths clear and refill it in place; the adapter reads the field each
     * time, so both ways reach it.
     */
    internal var cities = mutableListOf<CityWeather>()

    /**
     * Defaults to a no-op, so invoking it before assignment does nothing.
     */
    internal var itemSelected: (CityWeather) -> Unit = {}

    /**
     * Preference key written by saveLastShownCityId.
     */
    private  val lastShownCityId = "last_shown_city_id"

    /**
     * Cities found by locating. Null until the locating coroutine or onCityWeatherListRefresh sets
     * it; the locate-state handlers check for null before showing it.
     */
    private var cityWeatherLst: MutableList<CityWeather>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_flashing_first_open, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Registered before any flow starts, so list refreshes during locating arrive; removed in
        // onDestroy.
        WeatherManagerFactory.createWeatherManagerFactory().addCityWeatherListener(this)

        Logs.d(TAG, "density = ${resources?.displayMetrics?.densityDpi}  screenWidth = ${resources?.displayMetrics?.widthPixels}  screenHeight = ${resources?.displayMetrics?.heightPixels}")

        // Consent is recorded, then the location permission is asked; either answer clears the
        // first-open flag and starts locating.
        findViewById<AppCompatTextView>(R.id.flashing_tv_start).setOnClickListener(StartClickListener(this))

        findViewById<RecyclerView>(R.id.flashing_rv_locate).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@FirstOpenFragment.adapter
        }
        // Sends the current item count to statistics, then opens city search; its result is
        // handled in onActivityResult.
        findViewById<AppCompatTextView>(R.id.flashing_tv_add_more).setOnClickListener {
            StatisticalWrapper.guideClickAddLocation(adapter.itemCount)
            startActivityForResult(Intent(requireContext(), SearchCityActivity::class.java), SearchCityActivity.SEARCH_CITY_ACTIVITY_CODE)
        }

        // Done hides the list and moves on through loadLocateAd, which reaches refreshWeatherData
        // either directly or through the locate ad's close callback; auto work and the time
        // service also start here.
        findViewById<AppCompatTextView>(R.id.flashing_tv_done).setOnClickListener {
            loadLocateAd()
            WeatherManagerFactory.createWeatherManagerFactory().startAutoWork()
            requireActivity().startService(Intent(requireContext(), WeatherTimeService::class.java))
        }

        // The locating animation is prepared here but stays hidden until startLocatingAnim.
        findViewById<LottieAnimationView>(R.id.flashing_lav_locating).run {
            setRenderMode(RenderMode.HARDWARE)
            setImageAssetsFolder("locating_lottie_imgs")
            setAnimation("locating_lottie.json")
            repeatCount = LottieDrawable.INFINITE
            visibility = View.GONE
        }

        // Runs on the main thread for values posted by the polling loops, and only while the view
        // is alive.
        timeStateLiveData.observe(viewLifecycleOwner, Observer {
            when(it) {
                // Posted when location succeeded: at once if the locate ad has loaded too,
                // otherwise at the eighth second. Swaps the found cities into the list and leaves
                // the locating screen.
                TIME_STATE_LOCATE_AD_LOADED -> {
                    Logs.d(TAG, "timeStateLiveData -> TIME_STATE_LOCATE_AD_LOADED : $it")
                    if (cityWeatherLst != null) {
                        stopLocatingAnim()
                        changeLocatingVisibility()
                        cities.clear()
                        cities.addAll(cityWeatherLst!!)
                        adapter.notifyDataSetChanged()
                    }
                }
                // Posted at the eighth second when location had not succeeded at that poll. The
                // locate ad is released, and if location still has not succeeded the user is sent
                // to add cities manually.
                TIME_STATE_LOCATE_TIME_OVER -> {
                    Logs.d(TAG, "timeStateLiveData -> TIME_STATE_LOCATE_TIME_OVER : $it")
                    locateAd.onDestroy()
                    if (!locateResult) {
                        needAddLocationBySelf()
                    }
                }

                // Only logs; the start ad is shown from onResume or after the loading animation
                // ends.
                TIME_STATE_AD_LOADED -> {
                    Logs.d(TAG, "timeStateLiveData -> TIME_STATE_AD_LOADED : $it")
                    if (startAd.canShowAd()) {
                        Logs.d(TAG, "timeStateLiveData -> showAd")
                    }
                }
                // Posted after about seven seconds without a start ad load; the ad is released.
                TIME_STATE_TIME_OVER -> {
                    Logs.d(TAG, "timeStateLiveData -> TIME_STATE_TIME_OVER : $it")
                    startAd.onDestroy()
                }
            }
        })

        // Chooses the path. A first launch shows the agreement and start button and hides the
        // loading parts; later launches do the reverse.
        val isFirstOpen = isFirstOpen()
        Logs.d(TAG, "is first open = $isFirstOpen")
        if (isFirstOpen) {
            // The agreement text carries privacy and terms links, and LinkMovementMethod makes
            // them clickable.
            findViewById<AppCompatTextView>(R.id.flashing_tv_agreement).text = requireContext().createRightsText(::onPrivacyClick, ::onTermsClick, true)
            findViewById<AppCompatTextView>(R.id.flashing_tv_agreement).movementMethod = LinkMovementMethod.getInstance()
        }
        changeStartPartVisibility(if (isFirstOpen) View.VISIBLE else View.GONE)
        findViewById<AppCompatTextView>(R.id.flashing_tv_loading).visibility = if (isFirstOpen) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(R.id.flashing_tv_ok).visibility = if (isFirstOpen) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(R.id.flashing_rv_city_anim).visibility = if (isFirstOpen) View.GONE else View.VISIBLE

        // Returning path: the start ad begins loading now, and refreshWeatherData loads the
        // cities, then starts the animation and the timer that waits for that ad.
        if (!isFirstOpen) {
            requireActivity().startService(Intent(requireContext(), WeatherTimeService::class.java))
            startAd.setInterstitialAdLoaded {
                Logs.d(TAG, "loadAds -> AdLoaded")
                loadAdResult = true
            }
            startAd.loadAd(requireContext())
            refreshWeatherData()
        }

        // New rows in the animation list use CityAddItemAnimator with a 500 ms add duration.
        findViewById<RecyclerView>(R.id.flashing_rv_city_anim).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@FirstOpenFragment.animAdapter
            itemAnimator = CityAddItemAnimator().apply {
                addDuration = 500
            }
        }
        // The text cycles every 5 units through three strings: values 0 to 4 give the first, 5 to
        // 9 the second, 10 to 14 the third and 15 the first again. A city joins at each multiple
        // of 10, so 10 adds cities[0] and 20 adds cities[1]. The size check admits each index once
        // and in order, even though many frames share one value / 10. The final value (count + 1)
        // * 10 adds nothing because it exceeds the list size.
        cityAnimValueLiveData.observe(viewLifecycleOwner, Observer {
            if ((it / 5) % 3 == 0) {
                findViewById<AppCompatTextView>(R.id.flashing_tv_loading).setText(R.string.weather_update)
            } else if ((it / 5) % 3 == 1) {
                findViewById<AppCompatTextView>(R.id.flashing_tv_loading).setText(R.string.weather_update_one)
            } else if ((it / 5) % 3 == 2) {
                findViewById<AppCompatTextView>(R.id.flashing_tv_loading).setText(R.string.weather_update_two)
            }
            if (cities.size >= (it / 10) && it / 10 > 0 && animAdapter.size() == (it / 10 - 1)) {
                animAdapter.add(cities[it / 10 - 1])
                findViewById<RecyclerView>(R.id.flashing_rv_city_anim).smoothScrollToPosition(it / 10 - 1)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        Logs.d(TAG, "onResume")
        // After a pause, with the loading screen up, a start ad that is ready is shown on return.
        if (activityFinished && findViewById<AppCompatTextView>(R.id.flashing_tv_loading).visibility == View.VISIBLE && startAd.canShowAd()) {
            Logs.d(TAG, "timeStateLiveData -> showAd")
            startAd.showAd()
        }
        // If an ad was showing when the user left, its close callback may never arrive. Navigating
        // here keeps the user from being stuck; the close callback then finds the activity finishing.
        if (lastAdHasShowed) {
            stopAnimAndGoToMain()
        }
    }

    /**
     * Makes the loading text and animation list visible. From then on changeLocatingVisibility
     * does nothing, since it acts only while the loading text is gone.
     */
    private fun loadAds() {

        // While the interstitial is on screen, lastAdHasShowed is set and the end background leads
        // to main. The close callback resets it and navigates, unless onResume already did.
        startAd.setAdIsShowing(StartAdShowingAction(this))
        startAd.setInterstitialAdClose {
            lastAdHasShowed = false
            Logs.d(TAG, "loadAds -> AdClose")
            if (activity?.isFinishing == false) stopAnimAndGoToMain()
        }
        Logs.d(TAG, "loadAds")
        // startAnim and startTimer both begin on the main thread; the timer's loop runs on its own
        // thread.
        startAnim()
        findViewById<AppCompatTextView>(R.id.flashing_tv_loading).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.flashing_rv_city_anim).visibility = View.VISIBLE

        startTimer()
    }

    /**
     * Polls loadAdResult once per second on a one-off thread. Trace without an ad: index 1, sleep,
     * index 2, and so on up to index 7, sleep, index 8; TIME_OVER is posted and the loop ends
     * after about 7 s. If the ad loads first, AD_LOADED is posted and index jumps to 8. A set
     * activityFinished suppresses AD_LOADED and ends the loop at the next check.
     */
    private fun startTimer() {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            var index = 1
            while (index < TIME_OVER_COUNT) {
                if (activityFinished) {
                    break
                }
                Thread.sleep(1000)
                if (loadAdResult && !activityFinished) {
                    index = TIME_OVER_COUNT
                    timeStateLiveData.postValue(TIME_STATE_AD_LOADED)
                    Logs.d(TAG, "startTimer -> index:${index} , loadAdResult:${loadAdResult}")
                } else {
                    Logs.d(TAG, "startTimer -> index:${index} , loadAdResult:${loadAdResult}")
                    index++
                    if (index == TIME_OVER_COUNT) {
                        Logs.d(TAG, "startTimer -> index:${index} , loadAdResult:${loadAdResult}")
                        timeStateLiveData.postValue(TIME_STATE_TIME_OVER)
                    }
                }
            }
        }
        // shutdown lets the queued task run to its end and then lets the thread finish; it does
        // not stop the loop.
        executor.shutdown()
    }

    internal fun stopAnimAndGoToMain() {
        // Picks the skin by A/B value: B_THEME loads the light skin, and any other value restores
        // the default. Then weather auto work starts, the host activity finishes and the main
        // screen opens.
        if (ABTestHelper.getABValue() != "B_THEME") {
            Logs.d("ABTestHelper","Theme --> ${"Dark"}")
            SkinCompatManager.getInstance().restoreDefaultTheme()
        }else{
            Logs.d("ABTestHelper","Theme --> ${"Light"}")
            SkinCompatManager.getInstance().loadSkin("light", 1)
        }
        WeatherManagerFactory.createWeatherManagerFactory().startAutoWork()
        requireActivity().finish()
        MainActivity.start(requireContext())
    }

    /**
     * The agreement text and the start button always share one visibility.
     */
    internal fun changeStartPartVisibility(visibility: Int) {
        findViewById<AppCompatTextView>(R.id.flashing_tv_agreement).visibility = visibility
        findViewById<AppCompatTextView>(R.id.flashing_tv_start).visibility = visibility
    }

    private fun startAnim() {
        val count = cities.size
        StatisticalWrapper.guideUpdatePv(count)
        // Example with 2 cities: values 0 to 30 over 4500 ms, so a city is added about every 1.5
        // s, at 10 and at 20; the count also goes to statistics.
        val animator = ValueAnimator.ofInt(0, (count + 1) * 10)
        animator.addUpdateListener {
            cityAnimValueLiveData.value = it.animatedValue as Int
        }
        // When the animation ends, the OK button shows; its click shows the start ad if it is
        // ready, or goes to main.
        animator.addListener(FirstOpenAnimListener(this))
        animator.duration = (count + 1) * 1500L
        animator.start()
    }

    private fun stopAnim() {

    }

    private fun isFirstOpen(): Boolean {
        // Defaults to true, and the elvis covers a null result, so only an explicit false from
        // changeOpenStatus ends the first-open path.
        return PreferenceManager.getInstance(requireContext()).getBoolean(FIRST_OPEN, true)?: true
    }

    internal fun changeOpenStatus() {
        // Once written, onViewCreated takes the returning path on later launches.
        PreferenceManager.getInstance(requireContext()).putBoolean(FIRST_OPEN, false)
    }

    internal fun setPrivacyPolicy() {
        // Records consent to data collection. At privacy level 2 or above, a user who refused
        // earlier keeps that refusal; below it, consent is set without a check.
        if (PrivacyManager.getInstance().getPrivacyLevel(requireContext()) >= 2) {
            if (!PrivacyManager.getInstance().isUserRefusedAuthorizeDataCollection(requireContext())) {
                PrivacyManager.getInstance().setUserAgreeAuthorizeDataCollection(requireContext(), true)
            }
        } else {
            PrivacyManager.getInstance().setUserAgreeAuthorizeDataCollection(requireContext(), true)
        }
    }

    internal fun onTermsClick() {
        // The terms dialog gets no listener; the privacy dialog reports back through
        // PrivacyDialogListener.
        PrivacyManager.getInstance().showDescOfTermsDialog(requireActivity(), null)
    }

    internal fun onPrivacyClick() {
        PrivacyManager.getInstance().showDescOfPrivacyDialog(requireActivity(), PrivacyDialogListener(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful city search clears activityFinished, which onPause set when the search
        // screen opened.
        if (requestCode == SearchCityActivity.SEARCH_CITY_ACTIVITY_CODE && resultCode == RESULT_OK) {
            Logs.d("FlashingActivity", "onActivityResult")
            activityFinished = false

        }
    }

    override fun onPause() {
        super.onPause()
        Logs.d("FlashingActivity", "onPause")
        // Marks the pause for startTimer and onResume.
        activityFinished = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the listener registration in onViewCreated.
        startAd.onDestroy()
        WeatherManagerFactory.createWeatherManagerFactory().removeCityWeatherListener(this)
    }

    /**
     * Switches to the locating screen and starts three things at once. Both interstitials load, a
     * main-thread coroutine resolves the location's weather, and locatingRunnable polls for up to
     * 8 s. The locate ad's close callback leads into refreshWeatherData, the same step taken when
     * no locate ad can be shown. The start ad also loads now, so loadAdResult may already be set
     * when startTimer begins polling.
     */
    internal fun locating() {
        changeStartPartVisibility(View.GONE)
        findViewById<AppCompatTextView>(R.id.flashing_tv_locating).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.flashing_tv_app_name).visibility = View.GONE
        findViewById<View>(R.id.flashing_v_color_bg).visibility = View.VISIBLE
        startLocatingAnim()

        locateAd.setInterstitialAdLoaded {
            loadLocateAdResult = true
        }

        locateAd.setInterstitialAdClose {
            refreshWeatherData()
        }
        startAd.setInterstitialAdLoaded {
            Logs.d(TAG, "loadAds -> AdLoaded")
            loadAdResult = true
        }

        Logs.d(TAG, "locateAd")
        locateAd.loadAd(requireContext())
        startAd.loadAd(requireContext())

        // Stores the located city as a one-item cityWeatherLst and sets locateResult when the list
        // is non-empty; locatingRunnable sees this on its next poll.
        CoroutineScope(Dispatchers.Main).launch {
            val weatherManagerFactory = WeatherManagerFactory.createWeatherManagerFactory()
            val locationInfo = weatherManagerFactory.getLocationInfo()

            if (locationInfo != null) {
                cityWeatherLst = mutableListOf()
                cityWeatherLst?.add(weatherManagerFactory.getCityWeatherByLocation(locationInfo!!))
                Logs.d(TAG, "locating -> citySize = ${cityWeatherLst?.size}")
                if (cityWeatherLst != null && cityWeatherLst!!.isNotEmpty()) {
                    locateResult = true
                    Logs.d(TAG, "locating -> locateResult = $locateResult")
                }
                // If the eight-second timeout has already been delivered, the loop has ended and
                // no later state will arrive, so the list is shown here directly.
                if (timeStateLiveData.value == TIME_STATE_LOCATE_TIME_OVER) {
                    if (cityWeatherLst != null) {
                        stopLocatingAnim()
                        changeLocatingVisibility()
                        cities.clear()
                        cities.addAll(cityWeatherLst!!)
                        adapter.notifyDataSetChanged()
                    }
                }
            }

        }

        locatingRunnable()
    }

    /**
     * Eight one-second polls of locateResult and loadLocateAdResult. When both are set,
     * LOCATE_AD_LOADED is posted at once and the loop ends. Otherwise nothing is posted until
     * index 8, where only locateResult decides: located gives LOCATE_AD_LOADED, not located gives
     * LOCATE_TIME_OVER. index then passes 8 and the loop ends after about 8 s.
     */
    private fun locatingRunnable() {
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            var index = 1
            while (index <= TIME_OVER_COUNT) {
                Thread.sleep(1000)
                if (locateResult && !loadLocateAdResult) {
                    if (index == TIME_OVER_COUNT) {
                        timeStateLiveData.postValue(TIME_STATE_LOCATE_AD_LOADED)
                    }
                    index++
                    Logs.d(TAG, "locatingRunnable -> index:${index} , loadLocateAdResult:${loadLocateAdResult} , locateResult:$locateResult")
                } else if (!locateResult && loadLocateAdResult) {
                    if (index == TIME_OVER_COUNT) {
                        timeStateLiveData.postValue(TIME_STATE_LOCATE_TIME_OVER)
                    }
                    index++
                    Logs.d(TAG, "locatingRunnable -> index:${index} , loadLocateAdResult:${loadLocateAdResult} , locateResult:$locateResult")
                } else if (locateResult && loadLocateAdResult) {
                    index = TIME_OVER_COUNT + 1
                    timeStateLiveData.postValue(TIME_STATE_LOCATE_AD_LOADED)
                    Logs.d(TAG, "locatingRunnable -> index:${index} , loadLocateAdResult:${loadLocateAdResult} , locateResult:$locateResult")
                } else {
                    Logs.d(TAG, "locatingRunnable -> index:${index} , loadLocateAdResult:${loadLocateAdResult} , locateResult:$locateResult")
                    if (index == TIME_OVER_COUNT) {
                        timeStateLiveData.postValue(TIME_STATE_LOCATE_TIME_OVER)
                    }
                    index++
                }
            }
        }
        executor.shutdown()
    }

    private fun startLocatingAnim() {
        findViewById<LottieAnimationView>(R.id.flashing_lav_locating)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.flashing_lav_locating)?.playAnimation()
    }

    /**
     * Hides and cancels the locating animation; each way out of locating calls it.
     */
    private fun stopLocatingAnim() {
        findViewById<LottieAnimationView>(R.id.flashing_lav_locating)?.visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.flashing_lav_locating)?.cancelAnimation()
    }

    private fun changeLocatingVisibility() {
        // Shows the city list, done and add-more only while the loading text is gone, that is,
        // before loadAds runs; a second call repeats the same visibility and statistic.
        if (findViewById<AppCompatTextView>(R.id.flashing_tv_loading)?.visibility == View.GONE) {
            findViewById<AppCompatTextView>(R.id.flashing_tv_locating).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.flashing_tv_app_name).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.flashing_tv_done).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.flashing_rv_locate).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.flashing_nsv_locate).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.flashing_tv_add_more).visibility = View.VISIBLE
            StatisticalWrapper.guideCityShow()
        }
    }

    private fun loadLocateAd() {
        // Hides the list UI. Then either the locate ad shows and its close callback, set in
        // locating, calls refreshWeatherData, or refreshWeatherData runs now.
        findViewById<AppCompatTextView>(R.id.flashing_tv_done).visibility = View.GONE
        findViewById<RecyclerView>(R.id.flashing_rv_locate).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.flashing_nsv_locate).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.flashing_tv_add_more).visibility = View.GONE

        if (locateAd.canShowAd()) {
            locateAd.showAd()
        } else {
            refreshWeatherData()
        }
    }

    /**
     * Clearing activityFinished first lets the new start timer run even after an earlier pause.
     * The city list is replaced first, so startAnim counts the stored cities.
     */
    private fun refreshWeatherData() {
        activityFinished = false
        // Runs in the view's lifecycle scope, so it is cancelled with the view; a null result
        // keeps the previous list before loadAds starts.
        viewLifecycleOwner.lifecycleScope.launch {
            val cityWeatherList = WeatherManagerFactory.createWeatherManagerFactory().getAllCityWeather()
            if (cityWeatherList != null) {
                cities = cityWeatherList.toMutableList()
            }
            loadAds()
        }
    }

    override fun onCityWeatherAdded(cityWeather: CityWeather) {
        Logs.d(TAG, "onCityWeatherAdded")

        // Reloads every stored city into the list, so an added city appears in the located list.
        CoroutineScope(Dispatchers.Main).launch {
            val weatherManagerFactory = WeatherManagerFactory.createWeatherManagerFactory()
            val cityWeatherList = weatherManagerFactory.getAllCityWeather()
            if (cityWeatherList != null) {
                cities.clear()
                cities.addAll(cityWeatherList!!)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCityWeatherDelete(cityWeather: CityWeather) {
        // Delete and update events are only logged.
        Logs.d(TAG, "onCityWeatherDelete")
    }

    override fun onCityWeatherUpdate(cityWeather: CityWeather) {
        Logs.d(TAG, "onCityWeatherUpdate")
    }

    override fun onCityWeatherListRefresh(cityWeathers: List<CityWeather>) {
        // Called by the weather manager with the full city list. A non-empty list marks locating
        // as successful. If the locate ad has already loaded, the list is shown at once instead of
        // waiting for the poll.
        cityWeatherLst = cityWeathers.toMutableList()
        Logs.d(TAG, "onCityWeatherListRefresh -> citySize = ${cityWeatherLst?.size}")
        if (cityWeatherLst != null && cityWeatherLst!!.isNotEmpty()) {
            locateResult = true
            Logs.d(TAG, "onCityWeatherListRefresh -> locateResult = $locateResult")
        }
        if (loadLocateAdResult && cityWeatherLst != null) {
            stopLocatingAnim()
            changeLocatingVisibility()
            cities.clear()
            cities.addAll(cityWeatherLst!!)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onPrimaryCityWeatherUpdate(cityWeather: CityWeather) {
        Logs.d(TAG, "onPrimaryCityWeatherUpdate")
        // Same reload as onCityWeatherAdded.
        CoroutineScope(Dispatchers.Main).launch {
            val weatherManagerFactory = WeatherManagerFactory.createWeatherManagerFactory()
            val cityWeatherList = weatherManagerFactory.getAllCityWeather()
            if (cityWeatherList != null) {
                cities.clear()
                cities.addAll(cityWeatherList!!)
                adapter.notifyDataSetChanged()
            }
        }
    }

    internal fun saveLastShownCityId(id: Long) {
        // Stores the id under the last_shown_city_id key.
        PreferenceManager.getInstance(requireContext()).putLong(lastShownCityId, id)
    }

    private fun needAddLocationBySelf() {
        // Taken when locating failed: it leaves the locating screen for the manual list with
        // add-more, and stops weather auto work, which the done click starts again.
        stopLocatingAnim()
        changeLocatingVisibility()
        WeatherManagerFactory.createWeatherManagerFactory().stopAutoWork()
    }

    // Looks up a view in this fragment's layout
    private fun <T : View> findViewById(id: Int): T = view!!.findViewById(id)


    /**
     * One row per entry in cities; the fragment getter gives the click listeners built with this
     * adapter access to the outer fragment.
     */
    inner class CityAdapter : RecyclerView.Adapter<CityViewHolder>() {
        val fragment get() = this@FirstOpenFragment
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
            return CityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_edit_city, parent, false))
        }

        override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
            val item = cities[position]
            item.geoLocation?.let {
                holder.showAddressTv.text = it.shownAddressName
                holder.addressTv.text = it.longName
                // The located city shows a locator tag and cannot be removed; added cities get a
                // remove button.
                if (it.isLocateData) {
                    holder.locatorTagIv.visibility = View.VISIBLE
                    holder.removeIv.visibility = View.GONE
                } else {
                    holder.locatorTagIv.visibility = View.GONE
                    holder.removeIv.visibility = View.VISIBLE
                    // Removal drops the city from this list and from the store. The listener is
                    // set again on every bind, so it always removes the current item.
                    holder.removeIv.setOnClickListener(CityRemoveClickListener(this, holder, item))
                }
            } ?: run {
                // A row without a geoLocation shows no names and no remove button of the holder's last city.
                holder.showAddressTv.text = null
                holder.addressTv.text = null
                holder.locatorTagIv.visibility = View.GONE
                holder.removeIv.visibility = View.GONE
            }
            // Each bind sets a new listener tied to this row's item, so a recycled holder never
            // keeps an old city.
            holder.itemView.setOnClickListener(CitySelectClickListener(this, item))

        }

        override fun getItemCount(): Int {
            // Counts the fragment's current cities, so a replaced list is picked up on the next
            // notify.
            return cities.size
        }
    }

    /**
     * Finds the four row views once per inflated row, so binds reuse them.
     */
    class CityViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val showAddressTv: TextView = item.findViewById(R.id.showAddressTv)
        val locatorTagIv: ImageView = item.findViewById(R.id.locatorTagIv)
        val addressTv: TextView = item.findViewById(R.id.addressTv)
        val removeIv: ImageView = item.findViewById(R.id.removeIv)
    }
}
