/*
 * Loads a linked chain of controllers one at a time. Each failure starts the next controller until
 * the listener has been told something. The listener hears exactly once: either the first success
 * or a single All_Failures error when the chain ends.
 */
package com.dorroto.sdk.amberadsdk.ad.adapter.serial

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController
import com.dorroto.sdk.amberadsdk.ad.controller.IAdLoadProcessStrategy
import com.dorroto.sdk.amberadsdk.ad.core.IAd
import com.dorroto.sdk.amberadsdk.ad.error.AdError
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener

/**
 * 广告串行策略
 */
class SerialLoadStrategyImpl(private val listener: IAdListener<IAd>) : IAdLoadProcessStrategy<IAdController, IAd> {

    /** 标记是否已经回调结果 */
    private var hasResponseCallback: Boolean = false

    override fun onAdLoadSuccess(controller: IAdController, ad: IAd) {
        // hasResponseCallback guards the listener. Any success or failure that arrives after the
        // first callback is ignored.
        if (!hasResponseCallback) {
            hasResponseCallback = true
            listener.onAdLoadSuccess(ad)
        }
    }

    override fun onAdLoadFailure(controller: IAdController, adError: AdError<*>) {
        if (!hasResponseCallback) {
            loadNext(controller)
        }
    }

    private fun loadNext(controller: IAdController) {
        if (controller.hasNextAdController()) {
            controller.nextAdController.loadAd()
        } else {
            // The flag is set before notifying, so the end-of-chain failure is the last callback
            // the listener gets.
            hasResponseCallback = true
            // 所有Controller都加载失败
            listener.onAdLoadFailure(AdError.create(controller as IAd, "All_Failures"))
        }
    }
}
