/*
 * Shows one city's weather on the home screen, reading it from LiveData that a ParentAction host
 * exposes, and connects pull-to-refresh, navigation to detail pages, the radar lifecycle and a
 * native ad slot. onViewCreated binds the listeners first and then registers the observers. Each
 * weather emission is posted to the root view and passed by updateUI to every child widget, and
 * old data then schedules an automatic refresh. The scroll position of the NestedScrollView drives
 * the action bar through a lazily built HomeBarScrollAction, which can only be created once the
 * view exists.
 */
package com.weather.widget.briefing.ui.home

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.weather.widget.briefing.R
import com.weather.widget.briefing.ad.AdWrapper
import com.weather.widget.briefing.core.weather.db.CityWeather
import com.weather.widget.briefing.radar.RadarView
import com.weather.widget.briefing.statistical.StatisticalWrapper
import com.weather.widget.briefing.ui.ParentAction
import com.weather.widget.briefing.ui.base.BaseFragment
import com.weather.widget.briefing.ui.home.widget.AqiInfoView
import com.weather.widget.briefing.ui.home.widget.CurrentInfoVIew
import com.weather.widget.briefing.ui.home.widget.DailyInfoView
import com.weather.widget.briefing.ui.home.widget.HourlyInfoView
import com.weather.widget.briefing.ui.home.widget.MoonInfoView
import com.weather.widget.briefing.ui.home.widget.SunRiseSetInfoView
import com.weather.widget.briefing.ui.home.widget.WeatherDetailView
import com.weather.widget.briefing.ui.settings.SettingActivity
import com.weather.widget.briefing.ui.severe.SevereDetailActivity
import com.weather.widget.briefing.ui.widget.MainActionBar
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.dp
import com.weather.widget.briefing.utils.getLocalCurrentTimeMills
import com.weather.widget.briefing.utils.lunarphase.CalculatePhaseData
import kotlin.math.abs

class HomeFragment : BaseFragment(), MainActionBar.OnBarClickListener {
    companion object {
        const val FRAGMENT_TAG = "HOME"
        /**
         * Returns the fragment already registered under FRAGMENT_TAG in the given manager, so a
         * host that re-adds it reuses that instance instead of creating a second one; otherwise it
         * returns a new instance.
         */
        fun newInstance(fm: FragmentManager): HomeFragment {
            return (fm.findFragmentByTag(FRAGMENT_TAG) as? HomeFragment)
                ?: HomeFragment()
        }
    }

    /**
     * Resolved once on first use; every use below goes through ?., so when this is null those
     * actions are skipped without error.
     */
    private val parent: ParentAction? by lazy {
        getParent(ParentAction::class.java)
    }

    private val nativeAd by lazy {
        AdWrapper.NativeAd.HomeNativeAd()
    }

    /**
     * Its initializer calls requireContext and requireView, so the first access must come after
     * onCreateView has returned a view; it is first reached from the scroll listener, onResume or
     * scrollToTop.
     */
    private val barScrollAction by lazy {
        HomeBarScrollAction(
            requireContext(),
            requireView().findViewById(R.id.homeActionBar),
            requireView().findViewById<CurrentInfoVIew>(R.id.fragment_home_current_info).homePlaceholderBar
        )
    }

    /**
     * Set to true by loadAd and to false by hideAd; nothing in this class reads it.
     */
    var adLoaded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onSubscribeUi()
        observe()

        // When the host allows ads, the ad loads now; otherwise only setCanShowAd is called on the
        // host and adRoot keeps its layout visibility.
        if (parent?.canShowAd() == true) {
            loadAd()
        } else {
            parent?.setCanShowAd()
        }
    }

    /**
     * adRoot is made visible before it is handed to the native ad as its container, and repeated
     * calls pass the same container again.
     */
    fun loadAd() {
        requireView().findViewById<FrameLayout>(R.id.adRoot).visibility = View.VISIBLE
        Logs.d("HomeFragment", "loadAd")
        nativeAd.loadAd(requireContext(), requireView().findViewById<FrameLayout>(R.id.adRoot))
        adLoaded = true
    }

    fun hideAd() {
        Logs.d("HomeFragment", "hideAd")
        adLoaded = false
        requireView().findViewById<FrameLayout>(R.id.adRoot).visibility = View.GONE
    }

    private fun onSubscribeUi() {
        // Both the placeholder bar inside the current-info card and the real action bar report
        // title and settings clicks to this fragment.
        requireView().findViewById<CurrentInfoVIew>(R.id.fragment_home_current_info)?.homePlaceholderBar?.setOnBarClickListener(
            this)
        requireView().findViewById<CurrentInfoVIew>(R.id.fragment_home_current_info)?.apply {
            // Opens the severe-weather detail for the current city id; if no weather has been
            // emitted yet, the click does nothing.
            this.warnClickListener = {
                this@HomeFragment.parent?.weatherLiveData?.value?.let { cityWeather ->
                    SevereDetailActivity.startActivity(
                        this@HomeFragment,
                        cityWeather.cityId
                    )
                }
            }
        }
        requireView().findViewById<MainActionBar>(R.id.homeActionBar)?.setOnBarClickListener(this)

        // Posting waits until layout has run so the bar's height is measured. The spinner then
        // starts at the bar height minus 64dp and ends at the bar height: with a 200px bar and
        // 64dp equal to 168px, it travels from 32 to 200.
        requireView().findViewById<MainActionBar>(R.id.homeActionBar)?.post {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView)
                ?.setProgressViewOffset(
                    false,
                    requireView().findViewById<MainActionBar>(R.id.homeActionBar).height - 64f.dp.toInt(),
                    requireView().findViewById<MainActionBar>(R.id.homeActionBar).height
                )
        }

        // A manual pull calls forceRefreshCurrentWeather, while the automatic refresh for old data
        // calls refreshCurrentWeather.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView)
            ?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    parent?.forceRefreshCurrentWeather()
                }
            })

        requireView().findViewById<HourlyInfoView>(R.id.fragment_home_hourly_info)
            ?.onClickDetail(object : View.OnClickListener {
                override fun onClick(v: View) {
                    StatisticalWrapper.homeHourlyDetailClick()
                    parent?.openHourlyPage()
                }
            })
        requireView().findViewById<DailyInfoView>(R.id.fragment_home_daily_view)
            ?.onClickDetail(object : View.OnClickListener {
                override fun onClick(v: View) {
                    StatisticalWrapper.homeDailyDetailClick()
                    parent?.openDailyPage()
                }
            })
        requireView().findViewById<Button>(R.id.fragment_home_btn_radar_detail)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    StatisticalWrapper.homeRadarDetailClick()
                    parent?.openRadarPage()
                }
            })
        requireView().findViewById<NestedScrollView>(R.id.fragment_home_nsv)
            ?.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    v: NestedScrollView?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    // The bar reads the view's current scrollY, or 0 when the view is null; the
                    // sun view gets the listener's scrollY for its animation.
                    barScrollAction.barBehavior(v?.scrollY ?: 0)
                    requireView().findViewById<SunRiseSetInfoView>(R.id.fragment_home_sun_view)
                        ?.updateScrollY(scrollY)
                }
            })
    }

    private fun observe() {
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed; the
        // work is posted to rootView so it runs after the pending layout pass.
        parent?.weatherLiveData?.observe(viewLifecycleOwner) { weather ->
            Logs.d("HomeFragment", "observe weather")
            requireView().findViewById<FrameLayout>(R.id.rootView)
                ?.post {
                    updateUI(weather)
                    // Both the update time and now are converted with the city's GMT offset, and
                    // the gap is taken as an absolute value. For example, data updated at 10:00
                    // and viewed at 13:30 gives 3.5 hours, which is at least 3, so a refresh is
                    // scheduled.
                    if (weather.weatherData?.updateTime != null && weather.weatherData?.gmtOffsetMills != null) {
                        val updateTime =
                            weather.weatherData?.gmtOffsetMills!!.getLocalCurrentTimeMills(weather.weatherData?.updateTime!!)
                        val gmtTime =
                            weather.weatherData?.gmtOffsetMills!!.getLocalCurrentTimeMills()
                        val diff = abs(updateTime - gmtTime)
                        // Data older than three hours triggers an automatic refresh
                        if (weather.weatherData?.updateTime != null && diff >= DateUtils.HOUR_IN_MILLIS * 3) {
                            // After one second the spinner is shown and a refresh is requested;
                            // the next emission runs updateUI, which turns isRefreshing off again.
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView)
                                ?.postDelayed({
                                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView)
                                        ?.isRefreshing = true
                                    parent?.refreshCurrentWeather()
                                }, DateUtils.SECOND_IN_MILLIS)
                        }
                    }
                }
        }
        // The city name goes to both bars, so the title matches whichever bar is currently on
        // screen.
        parent?.currentCityNameLiveData?.observe(viewLifecycleOwner) { cityName ->
            requireView().findViewById<MainActionBar>(R.id.homeActionBar).setCurrentCity(cityName)
            requireView().findViewById<CurrentInfoVIew>(R.id.fragment_home_current_info)
                .homePlaceholderBar.setCurrentCity(cityName)
        }
        // A city change reloads the ad only while userVisible is true; otherwise the ad slot is
        // left as it is.
        parent?.cityChangedLiveData?.observe(viewLifecycleOwner) {
            if (userVisible) {
                loadAd()
            }
        }
    }

    /**
     * Records whether weather data is present, restarts the sun animation and stops the spinner,
     * then passes the possibly null cityWeather to each widget. The radar reloads only when a
     * geoLocation exists, so without one it keeps its previous state.
     */
    private fun updateUI(cityWeather: CityWeather?) {
        StatisticalWrapper.homeData(cityWeather?.weatherData != null)
        requireView().findViewById<SunRiseSetInfoView>(R.id.fragment_home_sun_view)?.resetAnim()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView)?.isRefreshing = false
        cityWeather?.geoLocation?.let {
            requireView().findViewById<RadarView>(R.id.fragment_home_fl_radar)
                ?.loadData(it.lat, it.lng)
        }
        requireView().findViewById<CurrentInfoVIew>(R.id.fragment_home_current_info)?.updateUi(cityWeather)
        requireView().findViewById<HourlyInfoView>(R.id.fragment_home_hourly_info)?.updateUi(cityWeather)
        requireView().findViewById<DailyInfoView>(R.id.fragment_home_daily_view)?.updateUi(cityWeather)
        requireView().findViewById<WeatherDetailView>(R.id.fragment_home_weather_detail)
            ?.updateUi(cityWeather)
        requireView().findViewById<AqiInfoView>(R.id.fragment_home_aqi_view)?.updateUi(cityWeather)
        requireView().findViewById<SunRiseSetInfoView>(R.id.fragment_home_sun_view)
            ?.updateUi(cityWeather, requireView().findViewById<NestedScrollView>(R.id.fragment_home_nsv).scrollY)
        // Without current conditions no offset is applied, so the moon phase is computed for now.
        val gmtOffsetMills =
            cityWeather?.weatherData?.currentConditions?.gmtOffsetMills ?: 0L
        val lunarPhaseData = CalculatePhaseData(gmtOffsetMills).calculatePhaseData()
        requireView().findViewById<MoonInfoView>(R.id.fragment_home_moon_view)
            ?.updateUi(lunarPhaseData)
    }

    override fun onCityTitleClick() {
        parent?.showEditCity()
    }

    override fun onSettingClick() {
        StatisticalWrapper.homeSettingClick()
        SettingActivity.start(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The radar is destroyed with the fragment's view, which is still reachable here.
        view?.findViewById<RadarView>(R.id.fragment_home_fl_radar)?.onDestroy()
    }

    /**
     * The radar is paused and resumed together with the fragment; requireView relies on the view
     * existing between onViewCreated and onDestroyView.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<RadarView>(R.id.fragment_home_fl_radar)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<RadarView>(R.id.fragment_home_fl_radar)?.onResume()
        // barScrollAction is never null, so ?. has no effect here; this call also creates the lazy
        // value if scrolling has not done so already.
        barScrollAction?.onResume()
    }

    /**
     * The bar is set to its top state at once rather than waiting for the smooth scroll, whose
     * scroll callbacks will keep updating it while the animation runs.
     */
    fun scrollToTop() {
        requireView().findViewById<NestedScrollView>(R.id.fragment_home_nsv)
            ?.smoothScrollTo(0, 0)
        barScrollAction.barBehavior(0)
    }
}
