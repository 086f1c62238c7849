package com.weather.widget.briefing.radar

import android.content.Context
import android.util.AttributeSet

/**
 * The full radar: the radar tab and the detail page. [RadarThumbView] is the small form.
 */
open class RadarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : BaseRadarView(context, attrs, defStyleAttr) {

    /**
     * False here; RadarThumbView overrides it to true for the small form.
     */
    override fun isThumb(): Boolean = false
}
