package com.weather.widget.briefing.ui.flashing

import com.weather.widget.briefing.ad.AdWrapper

object FirstOpenFragmentStartAd2 : Function0<AdWrapper.InterstitialAd.FirstStartInterstitialAd> {
    override fun invoke(): AdWrapper.InterstitialAd.FirstStartInterstitialAd {
        // Every call builds a new ad object; nothing is cached here.
        return AdWrapper.InterstitialAd.FirstStartInterstitialAd()
    }
}
