/*
 * Hosts the daily forecast screen. It inflates the layout, sets up a horizontal summary list and a
 * vertical detail list, and fills both from the parent's dailyLiveData. The parent, reached
 * through ParentAction, supplies all observed data, the ad permission and the city editor.
 * Scrolling the NestedScrollView drives DailyBarScrollAction on the action bar. A native ad loads
 * into dailyAdRoot when the view is created, or on a city change while userVisible is true.
 * onSubscribeUi runs before observe so both adapters exist when data arrives.
 */
package com.weather.widget.briefing.ui.daily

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

class DailyFragment : BaseFragment() {

    private var simpleAdapter: DailySimpleAdapter? = null
    private var detailAdapter: DailyDetailAdapter? = null

    companion object {
        const val FRAGMENT_TAG = "DAILY"
        /**
         * Returns the fragment already registered in fm under FRAGMENT_TAG if there is one, so
         * callers reuse it instead of adding a second copy; otherwise it creates a new one.
         */
        fun newInstance(fm: FragmentManager): DailyFragment {
            return (fm.findFragmentByTag(FRAGMENT_TAG) as? DailyFragment) ?: DailyFragment()
        }
    }

    private val parent by lazy {
        getParent(ParentAction::class.java)
    }

    /**
     * Built on first use and kept afterwards; it reads the view, so it must not be touched before
     * onViewCreated.
     */
    private val barScrollAction by lazy {
        DailyBarScrollAction(
            requireContext(),
            requireView().findViewById(R.id.dailyActionBar)
        )
    }

    private val nativeAd by lazy { AdWrapper.NativeAd.HomeNativeAd() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_daily, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onSubscribeUi(view)
        observe()
        // When the parent reports that no ad may be shown, no ad is loaded for this view and the
        // parent's setCanShowAd is called instead.
        if (parent?.canShowAd() == true) {
            loadAd()
        } else {
            parent?.setCanShowAd()
        }
    }

    private fun loadAd() {
        Logs.d("DailyFragment", "loadAd")
        nativeAd.loadAd(requireContext(), requireView().findViewById<FrameLayout>(R.id.dailyAdRoot))
    }

    private fun onSubscribeUi(view: View) {
        simpleAdapter = DailySimpleAdapter()
        requireView().findViewById<RecyclerView>(R.id.fragment_daily_rv_simple).apply {
            adapter = simpleAdapter
            layoutManager = LinearLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL,
                false
            )
        }


        detailAdapter = DailyDetailAdapter()
        requireView().findViewById<RecyclerView>(R.id.fragment_daily_rv_detail).apply {
            adapter = detailAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        requireView().findViewById<MainActionBar>(R.id.dailyActionBar).apply {
            setOnBarClickListener(object : MainActionBar.OnBarClickListener {
                override fun onCityTitleClick() {
                    this@DailyFragment.parent?.showEditCity()
                }

                override fun onSettingClick() {
                    StatisticalWrapper.homeSettingClick()
                    SettingActivity.start(requireContext())
                }
            })
        }

        requireView().findViewById<NestedScrollView>(R.id.fragmentDailyNsv).apply {
            // Passes the scroll view's current vertical offset, or 0 when the view argument is
            // null.
            setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                barScrollAction.barBehavior(v?.scrollY ?: 0)
            })
        }
    }

    private fun observe() {
        parent?.dailyLiveData?.observe(viewLifecycleOwner, Observer {
            // Posting queues both adapter updates on the view's UI message queue, so the two lists
            // refresh together after the current pass; the lookup is null-safe if rootView is
            // absent.
            requireView().findViewById<LinearLayout>(R.id.rootView)?.post {
                simpleAdapter?.updateAll(it)
                detailAdapter?.updateAll(it)
            }
        })

        parent?.currentCityNameLiveData?.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<MainActionBar>(R.id.dailyActionBar).setCurrentCity(it)
        })

        parent?.cityChangedLiveData?.observe(viewLifecycleOwner, Observer {
            // A city change reloads the ad only while userVisible is true.
            if (userVisible) {
                loadAd()
            }
        })
    }

    fun scrollToTop() {
        requireView().findViewById<NestedScrollView>(R.id.fragmentDailyNsv)?.apply {
            smoothScrollTo(0, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        barScrollAction.onResume()
        // Forces every row to rebind; the simple adapter builds a fresh TempRegionDrawable on each
        // bind.
        simpleAdapter?.notifyDataSetChanged()
        detailAdapter?.notifyDataSetChanged()
    }
}
