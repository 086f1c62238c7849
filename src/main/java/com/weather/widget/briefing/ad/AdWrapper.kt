/*
 * Sets up the ad SDK and defines the concrete ad units the app uses. init registers two ad
 * platforms under one app id. The two cache functions start and stop a pool that keeps
 * interstitials ready for a given unit. The nested classes bind fixed unit ids to the shared base
 * classes. FirstStartInterstitialAd adds a hook run on impression, and HomeNativeAd maps its
 * layout's views and makes only the call-to-action clickable.
 */
package com.weather.widget.briefing.ad

import com.dorroto.sdk.amberadsdk.AmberAdSdk
import com.dorroto.sdk.amberadsdk.admob.AdMobAdPlatformCreator
import com.dorroto.sdk.amberadsdk.cache.InterstitialCachePoolManager
import com.dorroto.sdk.amberadsdk.facebook.FacebookAdPlatformCreator
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder
import com.weather.widget.briefing.R
import com.weather.widget.briefing.ad.base.BaseInterstitialAd
import com.weather.widget.briefing.ad.base.BaseNativeAd
import com.weather.widget.briefing.utils.getDp
import com.weather.widget.briefing.utils.Logs

import java.io.Serializable
import java.util.concurrent.TimeUnit

object AdWrapper {
    private const val ADS_APP_ID = "YOUR_ADS_APP_ID"

    fun init() {
        val initialAdSdkConfig = AmberAdSdk.InitialConfig.Builder(ADS_APP_ID, false)
                .addAdPlatform(AdMobAdPlatformCreator())
                .addAdPlatform(FacebookAdPlatformCreator())
                .build()
        // Only a NullPointerException from initSDK is caught and logged, so startup goes on; other
        // exceptions still propagate.
        try {
            AmberAdSdk.getInstance().initSDK(initialAdSdkConfig)
        } catch (e: NullPointerException) {
            Logs.e(msg = "Ad Init fail", throwable = e)
        }
    }

    fun startInterstitialAdCacheWork(unitId: String) {
        // The third argument is 40 minutes in milliseconds, 2,400,000; init must be called before
        // startWork.
        InterstitialCachePoolManager.getInstance().init(ADS_APP_ID, unitId, TimeUnit.MINUTES.toMillis(40))
        InterstitialCachePoolManager.getInstance().startWork()
    }

    fun stopInterstitialAdCacheWork() {
        InterstitialCachePoolManager.getInstance().stopWork()
    }

    object InterstitialAd {
        private const val UNIT_ID_FIRST_LOCATE = "YOUR_FIRST_LOCATE_UNIT_ID"
        private const val UNIT_ID_FIRST_STAT = "YOUR_FIRST_START_UNIT_ID"

        /**
         * The base class calls onAdShow on impression, and this override forwards it to the hook
         * set through setAdIsShowing; nothing runs while the hook is null.
         */
        class FirstStartInterstitialAd : BaseInterstitialAd(
                ADS_APP_ID, UNIT_ID_FIRST_STAT
        ), Serializable {
            private var adIsShowing: (() -> Unit)? = null

            fun getAdIsShowing(): (() -> Unit)? = adIsShowing

            fun setAdIsShowing(function: (() -> Unit)?) {
                adIsShowing = function
            }

            override fun onAdShow() {
                adIsShowing?.invoke()
            }
        }

        class FirstLocateInterstitialAd : BaseInterstitialAd(
                ADS_APP_ID,
                UNIT_ID_FIRST_LOCATE
        )

    }

    object NativeAd {
        private const val UNIT_ID_HOME = "YOUR_HOME_NATIVE_UNIT_ID"

        /**
         * The third base argument is 302 dp converted by getDp and truncated to Int.
         */
        class HomeNativeAd : BaseNativeAd(
                ADS_APP_ID,
                UNIT_ID_HOME,
                getDp(302f).toInt()
        ) {

            override fun getViewBinder(): AmberViewBinder {
                val viewIds = AmberViewBinder.Builder(R.layout.layout_home_ad)
                        .callToActionId(R.id.tv_ad_todo)
                        .mainImageId(R.id.iv_ad_big_img)
                        .iconImageId(R.id.iv_ad_img_bottom)
                        .privacyInformationIconImageId(R.id.iv_ad_choice)
                        .titleId(R.id.tv_ad_title)
                        .textId(R.id.tv_ad_content)
                        .build()
                // Only the call-to-action view is registered for interaction, so taps on the
                // title, image or text do not count as clicks.
                val clickViewIds: MutableList<Int> = ArrayList()
                clickViewIds.add(viewIds.callToActionId)
                viewIds.registerViewForInteraction(clickViewIds)
                return viewIds
            }
        }

    }
}
