/*
 * Shows the hourly forecast screen: a vertical detail list and a horizontal summary list, both fed
 * the same hour list from the host's LiveData. The host, resolved as ParentAction, supplies the
 * hour list, the city name and city-change events, and decides whether an ad may load. Views are
 * wired in onViewCreated, then the observers are attached. Scrolling the NestedScrollView passes
 * the scroll offset to HourlyBarScrollAction to change the action bar.
 */
package com.weather.widget.briefing.ui.hourly

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.weather.widget.briefing.R
import com.weather.widget.briefing.ad.AdWrapper
import com.weather.widget.briefing.statistical.StatisticalWrapper
import com.weather.widget.briefing.ui.ParentAction
import com.weather.widget.briefing.ui.base.BaseFragment
import com.weather.widget.briefing.ui.settings.SettingActivity
import com.weather.widget.briefing.ui.widget.MainActionBar
import com.weather.widget.briefing.utils.Logs

class HourlyFragment : BaseFragment() {

    /**
     * Resolved on first use; when it is null, every host-driven call below is skipped through safe
     * calls, so no data, city name or ad arrives.
     */
    private val parent: ParentAction? by lazy { getParent(ParentAction::class.java) }

    private val nativeAd: AdWrapper.NativeAd.HomeNativeAd by lazy { AdWrapper.NativeAd.HomeNativeAd() }

    /**
     * Lazy because requireView() only works after onCreateView; it is first built on the first
     * scroll event.
     */
    private val barScrollAction: HourlyBarScrollAction by lazy {
        HourlyBarScrollAction(requireContext(), requireView().findViewById(R.id.hourlyActionBar))
    }

    var detailAdapter: HourlyDetailAdapter? = null

    var simpleAdapter: HourlySimpleAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_hourly, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onSubscribeUi(view)
        observe()
        // An ad loads on view creation only when the host allows it; otherwise the host's
        // setCanShowAd() runs and no ad loads this time.
        if (parent?.canShowAd() == true) {
            loadAd()
        } else parent?.setCanShowAd()
    }

    private fun loadAd() {
        Logs.d("HourlyFragment", "loadAd")
        nativeAd.loadAd(requireContext(), requireView().findViewById<FrameLayout>(R.id.hourlyAdRoot))
    }

    /**
     * The view parameter is not read; requireView() returns the same view, since this runs from
     * onViewCreated.
     */
    private fun onSubscribeUi(view: View) {
        val rvDetail = requireView().findViewById<RecyclerView>(R.id.fragment_hourly_rv_detail)
        detailAdapter = HourlyDetailAdapter()
        rvDetail.adapter = detailAdapter
        rvDetail.layoutManager = LinearLayoutManager(requireContext())


        val rvSimple = requireView().findViewById<RecyclerView>(R.id.fragment_hourly_rv_simple)
        simpleAdapter = HourlySimpleAdapter()
        rvSimple.adapter = simpleAdapter
        rvSimple.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        requireView().findViewById<MainActionBar>(R.id.hourlyActionBar).setOnBarClickListener(object : MainActionBar.OnBarClickListener {
            override fun onCityTitleClick() {
                parent?.showEditCity()
            }

            override fun onSettingClick() {
                StatisticalWrapper.homeSettingClick()
                SettingActivity.start(requireContext())
            }
        })

        // The handler reads v.scrollY instead of the lambda's scrollY and uses 0 when the view is
        // null.
        requireView().findViewById<NestedScrollView>(R.id.hourlyNestScroll).setOnScrollChangeListener { v: NestedScrollView?, _, scrollY: Int, _, _ ->
            barScrollAction.barBehavior(v?.scrollY ?: 0)
        }
    }

    private fun observe() {
        parent?.hourlyLiveData?.observe(viewLifecycleOwner, Observer { hours ->
            requireView().findViewById<LinearLayout>(R.id.rootView)?.post {

                detailAdapter?.updateAll(hours)
                simpleAdapter?.updateAll(hours)
            }
        })

        parent?.currentCityNameLiveData?.observe(viewLifecycleOwner, Observer { name ->
            requireView().findViewById<MainActionBar>(R.id.hourlyActionBar).setCurrentCity(name)
        })

        // A city change reloads the ad only while userVisible is true.
        parent?.cityChangedLiveData?.observe(viewLifecycleOwner, Observer {
            if (userVisible) {
                loadAd()
            }
        })
    }

    fun scrollToTop() {
        requireView().findViewById<NestedScrollView>(R.id.hourlyNestScroll)?.smoothScrollTo(0, 0)
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row from the data already held, so values computed at bind time, such as
        // the summary list's faded past hours, are computed again.
        this.detailAdapter?.notifyDataSetChanged()
        this.simpleAdapter?.notifyDataSetChanged()
    }

    companion object {
        const val FRAGMENT_TAG = "HOURLY"
        fun newInstance(fm: FragmentManager): HourlyFragment {
            // Returns the fragment already registered under FRAGMENT_TAG, or a new one; reuse
            // works only if callers add it with this tag.
            return fm.findFragmentByTag(FRAGMENT_TAG) as? HourlyFragment ?: HourlyFragment()
        }
    }
}
