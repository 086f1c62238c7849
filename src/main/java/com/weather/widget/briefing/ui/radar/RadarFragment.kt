/*
 * Hosts the radar screen: it inflates the layout, wires the action bar's settings and city-title
 * clicks, and feeds the RadarView from the parent's location LiveData while the city-name LiveData
 * updates the action bar title. The parent is looked up lazily through getParent, and when it is
 * null the city editing and both subscriptions are skipped. RadarView's own lifecycle is driven by
 * the fragment's resume, pause and view-destruction callbacks.
 */
package com.weather.widget.briefing.ui.radar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.geo.GeoLocation
import com.weather.widget.briefing.radar.RadarView
import com.weather.widget.briefing.statistical.StatisticalWrapper
import com.weather.widget.briefing.ui.ParentAction
import com.weather.widget.briefing.ui.base.BaseFragment
import com.weather.widget.briefing.ui.settings.SettingActivity

class RadarFragment:BaseFragment() {

    companion object {
        const val FRAGMENT_TAG = "RADAR"
        /**
         * Returns the fragment already registered under FRAGMENT_TAG in fm when that is a
         * RadarFragment, otherwise a new unattached instance; the manager is searched twice, once
         * for the type check and once for the cast.
         */
        fun newInstance(fm : FragmentManager): RadarFragment {
            return if (fm.findFragmentByTag(FRAGMENT_TAG) is RadarFragment) {
                fm.findFragmentByTag(FRAGMENT_TAG) as RadarFragment
            } else {
                RadarFragment()
            }
        }
    }

    /**
     * Looked up on first access and cached from then on; a null result turns every parent call
     * below into a no-op.
     */
    private val parent : ParentAction? by lazy {
        getParent(ParentAction::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_radar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Subscribing here, after the view exists, is needed because onSubscribeUi reaches its
        // views through requireView.
        onSubscribeUi()
    }

    private fun onSubscribeUi() {
        requireView().findViewById<com.weather.widget.briefing.ui.widget.MainActionBar>(R.id.radarActionBar)
            ?.setOnBarClickListener(
                object : com.weather.widget.briefing.ui.widget.MainActionBar.OnBarClickListener {
                    override fun onSettingClick() {
                        StatisticalWrapper.homeSettingClick()
                        SettingActivity.start(requireContext())
                    }

                    override fun onCityTitleClick() {
                        parent?.showEditCity()
                    }
                }
            )

        // Both observers are bound to viewLifecycleOwner, so they stop with the view and are
        // registered again on the next onViewCreated; each location emitted reloads the radar at
        // its latitude and longitude.
        parent?.locationLiveData?.observe(viewLifecycleOwner, object : Observer<GeoLocation> {
            override fun onChanged(t: GeoLocation) {
                requireView().findViewById<RadarView>(R.id.radarView)
                    .loadData(t.lat, t.lng)
            }
        })

        parent?.currentCityNameLiveData?.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String) {
                requireView().findViewById<com.weather.widget.briefing.ui.widget.MainActionBar>(R.id.radarActionBar)
                    .setCurrentCity(t)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The radar view is resumed and paused in step with the fragment.
        requireView().findViewById<RadarView>(R.id.radarView)
            .onResume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<RadarView>(R.id.radarView)
            .onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<RadarView>(R.id.radarView)
            ?.onDestroy()
    }
}
