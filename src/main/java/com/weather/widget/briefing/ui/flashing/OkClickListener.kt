/*
 * On OK, shows the start ad if it can be shown; otherwise it stops the animation and goes straight
 * to main.
 */
package com.weather.widget.briefing.ui.flashing

import android.view.View

class OkClickListener(private val listener: FirstOpenAnimListener) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (listener.fragment.startAd.canShowAd()) {
            listener.fragment.startAd.showAd()
        } else {
            listener.fragment.stopAnimAndGoToMain()
        }
    }
}
