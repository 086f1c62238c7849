/*
 * Builds a skinnable action bar from an inflated layout: an optional status-bar strip, a colored
 * bar background, a current-city label and a settings view. Styled attributes read in the
 * constructor pick the bar color resource, the status-bar color and whether the strip exists.
 * These values are read before inflation and applied once the child views are found. Clicks on the
 * label and the settings view go to one listener set from outside. On a skin change, applySkin
 * resolves both colors again.
 */
package com.weather.widget.briefing.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.weather.widget.briefing.AppContext
import com.weather.widget.briefing.R
import com.weather.widget.briefing.utils.StatusUtil

import skin.support.constraint.SkinCompatConstraintLayout
import skin.support.content.res.SkinCompatResources

class MainActionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SkinCompatConstraintLayout(context, attrs, defStyleAttr) {

    private var defaultBarColor = SkinCompatResources.getColor(context, R.color.bar_start_color)
    /**
     * Fallback for mab_statusBarColor; applySkin reloads it from the active skin and applies it.
     */
    private var defaultStatusBarColor = SkinCompatResources.getColor(context, R.color.status_bar_color)

    /**
     * Kept as a resource id rather than a color so applySkin can resolve it again against the
     * current skin.
     */
    private var barColorId: Int = R.color.bar_start_color
    private val hasStatusBar: Boolean
    private val statusBarView: View
    private val barBackgroundView: View
    private val curCityTv: AppCompatTextView
    private val settingView: View

    private var onBarClickListener: OnBarClickListener? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainActionBar, defStyleAttr, 0)
        barColorId= typedArray.getResourceId(R.styleable.MainActionBar_mab_barColor,R.color.bar_start_color)
        val statusBarColor = typedArray.getColor(R.styleable.MainActionBar_mab_statusBarColor, defaultStatusBarColor)
        // Defaults to true; when false the strip is hidden and both status-bar setters return
        // early, leaving its height and color untouched.
        hasStatusBar = typedArray.getBoolean(R.styleable.MainActionBar_mab_hasStatusBar, true)
        typedArray.recycle()


        inflate(context, R.layout.layout_main_action_bar, this)

        statusBarView = findViewById(R.id.statusBarView)
        barBackgroundView = findViewById(R.id.barBackgroundView)
        curCityTv = findViewById(R.id.curCityTv)
        settingView = findViewById(R.id.settingView)

        statusBarView.visibility = if (!hasStatusBar) View.GONE else View.VISIBLE

        val barColor= SkinCompatResources.getColor(AppContext.context, barColorId)
        setBarColor(barColor)
        setStatusBarColor(statusBarColor)
        // Matches the strip to the height reported for the system status bar.
        val statusBarHeight = StatusUtil.getStatusBarHeight(context)
        setStatusBarHeight(statusBarHeight)

        // Until setOnBarClickListener is called, the safe call drops these clicks.
        curCityTv.setOnClickListener {
            onBarClickListener?.onCityTitleClick()
        }

        settingView.setOnClickListener {
            onBarClickListener?.onSettingClick()
        }
    }

    fun setStatusBarHeight(height: Int) {
        if (!hasStatusBar) {
            return
        }
        // The params are read, changed and assigned back so the new height takes effect; they come
        // from the inflated layout.
        val layoutParams = statusBarView.layoutParams
        layoutParams.height = height
        statusBarView.layoutParams = layoutParams
        requestLayout()
    }

    fun setStatusBarColor(color: Int) {
        if (!hasStatusBar) {
            return
        }
        statusBarView.setBackgroundColor(color)
    }

    fun setBarColor(color: Int) {
        barBackgroundView.setBackgroundColor(color)
    }

    fun setCurrentCity(cityName: String) {
        curCityTv.text = cityName
    }

    fun setOnBarClickListener(onBarClickListener: OnBarClickListener) {
        this.onBarClickListener = onBarClickListener
    }

    /**
     * The super call refreshes skin-aware attributes, then the bar color is re-resolved from
     * barColorId and the status bar gets the skin default, replacing any color set from XML or
     * setStatusBarColor.
     */
    override fun applySkin() {
        super.applySkin()
        defaultStatusBarColor= SkinCompatResources.getColor(context, R.color.status_bar_color)
        val barColor= SkinCompatResources.getColor(AppContext.context, barColorId)
        setBarColor(barColor)
        setStatusBarColor(defaultStatusBarColor)
    }

    interface OnBarClickListener {
        fun onCityTitleClick()
        fun onSettingClick()
    }
}
