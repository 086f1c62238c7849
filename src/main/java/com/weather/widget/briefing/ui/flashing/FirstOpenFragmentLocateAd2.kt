package com.weather.widget.briefing.ui.flashing

import com.weather.widget.briefing.ad.AdWrapper

object FirstOpenFragmentLocateAd2 : Function0<AdWrapper.InterstitialAd.FirstLocateInterstitialAd> {
    override fun invoke(): AdWrapper.InterstitialAd.FirstLocateInterstitialAd {
        // Every call builds a new ad object; nothing is cached here.
        return AdWrapper.InterstitialAd.FirstLocateInterstitialAd()
    }
}
