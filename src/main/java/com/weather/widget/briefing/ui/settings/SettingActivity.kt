/*
 * Builds the settings screen: a back button, a title bar whose colour follows the scroll position,
 * one UnitCheckView per weather unit and per clock and date format, links to the terms, privacy
 * and about pages, and a dark or light skin picker. Each unit picker is seeded from
 * WeatherUnitManager's current choice and writes the picked entry back through the matching setup
 * call. Scroll events go to SettingBarScrollAction, which recolours the title bar and status bar.
 * onResume resets the status bar to the skin's start colour.
 */
package com.weather.widget.briefing.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.weather.widget.briefing.R
import com.weather.widget.briefing.core.weather.WeatherUnitManager
import com.weather.widget.briefing.statistical.StatisticalWrapper
import com.weather.widget.briefing.ui.about.AboutActivity
import com.weather.widget.briefing.ui.base.BaseActivity
import com.weather.widget.briefing.utils.AppUrl
import com.weather.widget.briefing.utils.StatusUtil

import skin.support.SkinCompatManager
import skin.support.content.res.SkinCompatResources
import skin.support.utils.SkinPreference

class SettingActivity : BaseActivity() {


    /**
     * Lazy because setting_v_title exists only after setContentView runs in onCreate; the object
     * is first built on the first scroll event.
     */
    private val barScrollAction by lazy {
        SettingBarScrollAction(this, findViewById<LinearLayout>(R.id.setting_v_title))
    }

    /**
     * One manager serves every picker below, and each listener indexes the same list the picker
     * was filled from, so a clicked position maps straight to a unit.
     */
    private val unitManager = WeatherUnitManager.createWeatherUnitManager()

    companion object {
        const val SKIN_NAME_LIGHT="light"
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)



        // initView needs the layout already inflated, since every findViewById in it reads from
        // activity_setting.
        initView()
    }


    private fun initView() {


        findViewById<ImageView>(R.id.setting_iv_back).setOnClickListener {
            finish()
        }
        // A null view falls back to 0, which the bar action treats as unscrolled, giving the start
        // colour.
        findViewById<NestedScrollView>(R.id.setting_nsv).setOnScrollChangeListener { v, _, _, _, _ ->
            barScrollAction.barBehavior(v?.scrollY ?: 0)
        }
        findViewById<UnitCheckView>(R.id.setting_tv_reset_wind_speed).apply {
            // The preselected index is the current unit's position in the list; indexOf gives -1
            // when the current unit is not in it, and that value goes to setUnits unchanged.
            setUnits(unitManager.allWindSpeedUnits().toList(),unitManager.allWindSpeedUnits().toList().indexOf(unitManager.currentWindSpeedUnit()))
        }.setOnUnitClickListener {
            // it is the clicked position, applied to a fresh allWindSpeedUnits() call, so that
            // list must keep the order that was passed to setUnits.
            unitManager.setupWindSpeedUnit(unitManager.allWindSpeedUnits()[it])
        }

        findViewById<UnitCheckView>(R.id.setting_tv_reset_temp).apply {
            setUnits(unitManager.allTempUnits().toList(),unitManager.allTempUnits().toList().indexOf(unitManager.currentTempUnit()))
        }.setOnUnitClickListener {
            unitManager.setupTempUnit(unitManager.allTempUnits()[it])
        }
        findViewById<UnitCheckView>(R.id.setting_tv_reset_distance).apply {
            setUnits(unitManager.allDistanceUnits().toList(),unitManager.allDistanceUnits().toList().indexOf(unitManager.currentDistanceUnit()))
        }.setOnUnitClickListener {
            unitManager.setupDistanceUnit(unitManager.allDistanceUnits()[it])
        }
        findViewById<UnitCheckView>(R.id.setting_tv_reset_pres).apply {
            setUnits(unitManager.allPresUnits().toList(),unitManager.allPresUnits().toList().indexOf(unitManager.currentPresUnit()))
        }.setOnUnitClickListener {
            unitManager.setupPres(unitManager.allPresUnits()[it])
        }
        findViewById<UnitCheckView>(R.id.setting_tv_reset_prec).apply {
            setUnits(unitManager.allPrecUnits().toList(),unitManager.allPrecUnits().toList().indexOf(unitManager.currentPrecUnit()))
        }.setOnUnitClickListener {
            unitManager.setupPrec(unitManager.allPrecUnits()[it])
        }
        findViewById<UnitCheckView>(R.id.setting_tv_reset_clock).apply {
            setUnits(unitManager.allClockUnits().toList(),unitManager.allClockUnits().toList().indexOf(unitManager.currentClockUnit()))
        }.setOnUnitClickListener {
            unitManager.setupClock(unitManager.allClockUnits()[it])
        }
        // Same pattern as the unit pickers, with allDateFormats() supplying both the labels and
        // the value that is stored.
        findViewById<UnitCheckView>(R.id.setting_tv_reset_date).apply {
            setUnits(unitManager.allDateFormats().toList(),unitManager.allDateFormats().toList().indexOf(unitManager.currentDateFormat()))
        }.setOnUnitClickListener {
            unitManager.setupDateFormat(unitManager.allDateFormats()[it])
        }


        findViewById<TextView>(R.id.setting_tv_user_agree).setOnClickListener {
            AppUrl.openUrl(this, "https://docs.example/terms")
        }
        findViewById<TextView>(R.id.setting_tv_privacy_agree).setOnClickListener {
            AppUrl.openUrl(this, "https://docs.example/privacy")
        }

        findViewById<TextView>(R.id.setting_tv_about).setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }


        findViewById<UnitCheckView>(R.id.setting_sc_skin).apply {
            // Index 1 (light) is preselected only when the stored skin name equals
            // SKIN_NAME_LIGHT; any other name shows dark.
            setUnits(arrayListOf("dark","light"),if(SkinPreference.getInstance().skinName== SKIN_NAME_LIGHT) 1 else 0)
        }.setOnUnitClickListener {
            if(it==1){
                // After loading the light skin and reporting the change, onResume is called so
                // that the status bar takes the new skin's start colour at once.
                SkinCompatManager.getInstance().loadSkin(SKIN_NAME_LIGHT,1)
                StatisticalWrapper.changeTheme("b")
                onResume()
            }else{
                // Picking dark restores the default theme only when light is active; dark stays as it is.
                if(SkinPreference.getInstance().skinName == SKIN_NAME_LIGHT){
                    SkinCompatManager.getInstance().restoreDefaultTheme()
                    StatisticalWrapper.changeTheme("a")
                    onResume()
                }
            }
        }
    }

    /**
     * Runs each time the screen returns and after a skin switch; the status bar takes the start
     * colour whatever the current scroll position is.
     */
    override fun onResume() {
        super.onResume()
        StatusUtil.setUseStatusBarColor(this, SkinCompatResources.getColor(this,R.color.setting_bar_start_color))
    }
}
