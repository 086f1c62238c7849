/*
 * Drives the ordinary splash screen: it starts WeatherTimeService, sets up a looping Lottie
 * animation and, unless the stored first-open flag is still true, loads an interstitial ad and
 * starts a one-second background polling loop. The loop waits up to seven seconds for the
 * ad-loaded callback. It then posts either a loaded state or a timeout state into a LiveData. The
 * observer on the main thread shows the ad or opens MainActivity. The ad callbacks, the timer
 * thread, the observer and onResume share two volatile flags: loadAdResult, set when the ad loads,
 * and activityFinished, set on pause.
 */
package com.weather.widget.briefing.ui.flashing

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.fragment.app.FragmentManager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.RenderMode
import com.weather.widget.briefing.R
import com.weather.widget.briefing.ad.AdWrapper
import com.weather.widget.briefing.ui.MainActivity
import com.weather.widget.briefing.ui.base.BaseFragment
import com.weather.widget.briefing.ui.widget.WeatherTimeService
import com.weather.widget.briefing.utils.Logs
import com.weather.widget.briefing.utils.PreferenceManager
import java.util.concurrent.Executors

class NormalOpenFragment : BaseFragment() {
    companion object {
        private const val FIRST_OPEN = "first_open" //是否第一次打开APP
        const val FRAGMENT_TAG = "NormalOpenFragment"
        /**
         * Returns the instance already registered under FRAGMENT_TAG when there is one, so a
         * recreated activity keeps the same fragment.
         */
        fun newInstance(fm: FragmentManager): NormalOpenFragment =
            (fm.findFragmentByTag(FRAGMENT_TAG) as? NormalOpenFragment) ?: NormalOpenFragment()

        private const val TIME_STATE_AD_LOADED = 1//广告加载完毕
        private const val TIME_STATE_TIME_OVER = 2//广告加载超时
        private const val PERMISSION_REQUEST_CODE = 0
    }

    /**
     * Set in onPause and never cleared in this class; it ends the timer loop and makes the next
     * onResume show the ad or go to main.
     */
    @Volatile
    private var activityFinished = false
    private val startAd by lazy {
        AdWrapper.InterstitialAd.FirstStartInterstitialAd()
    }

    /**
     * Written by the ad-loaded callback and read by the timer thread, so it is volatile.
     */
    @Volatile
    private var loadAdResult = false
    /**
     * The timer thread uses postValue, so values reach the observer on the main thread, and only
     * while the view lifecycle is active.
     */
    private val timeStateLiveData = MutableLiveData<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_flashing_normal_open, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().startService(Intent(requireContext(), WeatherTimeService::class.java))
        requireView().findViewById<LottieAnimationView>(R.id.flashing_lav_loading)
            .setRenderMode(RenderMode.HARDWARE)
        requireView().findViewById<LottieAnimationView>(R.id.flashing_lav_loading)
            .imageAssetsFolder = "start_lottie_imgs"
        requireView().findViewById<LottieAnimationView>(R.id.flashing_lav_loading)
            .setAnimation("start_lottie.json")
        requireView().findViewById<LottieAnimationView>(R.id.flashing_lav_loading).repeatCount =
            LottieDrawable.INFINITE
        timeStateLiveData.observe(viewLifecycleOwner, Observer {
            when (it) {
                TIME_STATE_AD_LOADED -> {
                    Logs.d(TAG, "timeStateLiveData -> TIME_STATE_AD_LOADED : $it")
                    // The ad load callback can fire before the ad is ready to show. The timer has
                    // stopped by now, so when canShowAd is false the user goes on to main without it.
                    if (startAd.canShowAd()) {
                        stopAnimAndGoToMain()
                        Logs.d(TAG, "timeStateLiveData -> showAd")
                        startAd.showAd()
                    } else {
                        stopAnimAndGoToMain()
                    }
                }
                TIME_STATE_TIME_OVER -> {
                    Logs.d(TAG, "timeStateLiveData -> TIME_STATE_TIME_OVER : $it")
                    startAd.onDestroy()
                    stopAnimAndGoToMain()
                }
            }
        })
        // On a first open, the animation and loading text are hidden and no ad or timer is
        // started, so this fragment stays idle.
        val isFirst = isFirstOpen()
        requireView().findViewById<LottieAnimationView>(R.id.flashing_lav_loading).visibility =
            if (isFirst) View.GONE else View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_loading).visibility =
            if (!isFirst) View.VISIBLE else View.GONE
        if (!isFirst) {
            loadAds()
        }
    }


    private var TAG = "FlashingActivity"
    override fun onResume() {
        super.onResume()
        // The first resume returns here because activityFinished is still false; only a resume
        // after a pause, such as coming back from the ad or the background, continues the flow,
        // since that pause already stopped the timer.
        if (!activityFinished) {
            return
        }
        if (startAd.canShowAd()) {
            Logs.d(TAG, "timeStateLiveData -> showAd")
            startAd.showAd()
        } else {
            stopAnimAndGoToMain()
        }
    }

    private fun loadAds() {
        // Both callbacks are set before loadAd so that a callback fired during the load finds them
        // in place.
        startAd.setInterstitialAdLoaded {
            Logs.d(TAG, "loadAds -> AdLoaded")
            loadAdResult = true
        }
        startAd.setInterstitialAdClose {
            Logs.d(TAG, "loadAds -> AdClose")
            stopAnimAndGoToMain()
        }
        startAd.loadAd(requireContext())

        startAnim()
        startTimer()
    }

    private fun startTimer() {
        // This polls once a second, up to 7 times, about 7 seconds in all. It stops early when the
        // ad loads or the fragment pauses. After 7 checks with no ad it posts the timeout, for
        // example index runs 1 to 8 and the post comes when it reaches 8. A new single-thread
        // executor is made on each call and shut down, so its thread ends with the loop.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(Runnable {
            var index = 1
            while (index < 8 && !activityFinished) {
                Thread.sleep(1000)
                // activityFinished is checked again after sleeping, so a pause during the
                // one-second wait posts nothing.
                if (loadAdResult && !activityFinished) {
                    timeStateLiveData.postValue(TIME_STATE_AD_LOADED)
                    // Setting index to 8 ends the loop right after the loaded state is posted.
                    index = 8
                    Logs.d(TAG, "startTimer -> index:$index , loadAdResult:$loadAdResult")
                } else {
                    Logs.d(TAG, "startTimer -> index:$index , loadAdResult:$loadAdResult")
                    index++
                    if (index == 8) {
                        Logs.d(TAG, "startTimer -> index:$index , loadAdResult:$loadAdResult")
                        timeStateLiveData.postValue(TIME_STATE_TIME_OVER)
                    }
                }
            }
        })
        // shutdown lets the submitted loop run to the end but accepts no further tasks.
        executor.shutdown()
    }

    /**
     * Cancels the animation, starts MainActivity and finishes the host activity; requireView
     * throws if the view is already destroyed.
     */
    private fun stopAnimAndGoToMain() {
        requireView().findViewById<LottieAnimationView>(R.id.flashing_lav_loading).cancelAnimation()
        MainActivity.start(requireContext())
        requireActivity().finish()
    }

    private fun startAnim() {
        requireView().findViewById<LottieAnimationView>(R.id.flashing_lav_loading).visibility = View.VISIBLE
        requireView().findViewById<LottieAnimationView>(R.id.flashing_lav_loading).playAnimation()
        requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_loading).visibility = View.VISIBLE
    }

    /**
     * 是否第一次打开APP
     */
    private fun isFirstOpen(): Boolean {
        return PreferenceManager.getInstance(requireContext())
            ?.getBoolean(FIRST_OPEN, true) ?: true
    }

    override fun onPause() {
        super.onPause()
        Logs.d(TAG, "onPause")
        // This flag stops the background timer and arms onResume for the next step.
        activityFinished = true
    }

    override fun onDestroy() {
        super.onDestroy()
        startAd.onDestroy()
        // view may already be null here, so the safe call skips cancelling when there is no view.
        view?.findViewById<LottieAnimationView>(R.id.flashing_lav_loading)?.cancelAnimation()
    }

}
