package com.weather.widget.briefing.radar

import android.content.Context
import android.util.AttributeSet

/**
 * The radar thumbnail on the home page; a tap opens [RadarDetailActivity].
 */
class RadarThumbView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : RadarView(context, attrs, defStyleAttr) {

    /**
     * Marks this view as the thumbnail form for BaseRadarView.
     */
    override fun isThumb(): Boolean = true
}
