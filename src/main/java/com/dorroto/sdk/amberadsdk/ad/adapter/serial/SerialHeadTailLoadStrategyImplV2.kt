/*
 * Starts the front run of controllers plus the last one, then, on failures only, moves forward
 * from the step that failed. Every result first reaches the ParallelAdapterProxy built in init,
 * and a success is never followed by another load. mLoadingSteps records started steps so that
 * none is loaded twice. adStep doubles as the index into controllers.
 */
package com.dorroto.sdk.amberadsdk.ad.adapter.serial

import android.content.Context

import com.dorroto.sdk.amberadsdk.ad.adapter.parallel.IParallelAdResult
import com.dorroto.sdk.amberadsdk.ad.adapter.parallel.ParallelAdapterProxy
import com.dorroto.sdk.amberadsdk.ad.controller.IAdController
import com.dorroto.sdk.amberadsdk.ad.controller.IAdLoadProcessStrategy
import com.dorroto.sdk.amberadsdk.ad.core.IAd
import com.dorroto.sdk.amberadsdk.ad.error.AdError
import com.dorroto.sdk.amberadsdk.ad.listener.core.IAdListener
import com.dorroto.sdk.amberadsdk.manager.IParallelAdapter

/**
 * 广告并行策略
 */
class SerialHeadTailLoadStrategyImplV2(
        private val context: Context,
        private val controllers: List<IAdController>,
        private val adTypeId: Int,
        private val amberAppId: String,
        private val amberPlacementId: String,
        private val bannerSize: Int,
        private val loadMaxTime: Long,
        private val outerAdListener: IAdListener<*>
) : IParallelAdapter<IAdController, IAd> {

    /** 广告处理器 */
    private var mAdLoadStrategy: IAdLoadProcessStrategy<IAdController, IAd> ?= null

    /** 广告处理队列广告加载总数 */
    private val mAdCount = controllers.size

    /**
     * Started steps. Entries are only added, never removed.
     */
    private val mLoadingSteps = linkedSetOf<Int>()

    init {
        mAdLoadStrategy = createAdLoadStrategy()
    }

    /**
     * 开始从队首与队尾同时加载广告
     */
    fun tryLoadAdFromHeadTail() {
        // 遍历顺序的步长控制器加载队列
        for (adController in controllers) {
            // Front pass: starts controllers in order, continues past platform id 50003, and stops
            // after the first other platform.
            if (mLoadingSteps.contains(adController.adStep)) continue
            mLoadingSteps += adController.adStep
            adController.loadAd()

            // 只有 50003 平台才继续加载下一个
            if (adController.adPlatformId != 50003) {
                break
            }
        }
        // 加载队尾的广告
        val lastAdStep = mAdCount - 1

        // Starts the last controller only when there are at least two controllers and the front
        // pass has not reached it. With a single controller, lastAdStep is 0 and nothing more is
        // loaded.
        if (lastAdStep > 0 && !mLoadingSteps.contains(lastAdStep)) {

            mLoadingSteps += lastAdStep
            controllers[lastAdStep].loadAd()
        }
    }

    /**
     * Controller与实际广告加载成功的处理
     *
     * @param controller Controller
     * @param ad 广告加载
     */
    override fun onAdLoadSuccess(controller: IAdController, ad: IAd) {
        // A success only reaches the proxy; no further controller is started here.
        mAdLoadStrategy?.onAdLoadSuccess(controller, ad)
    }

    /**
     * Controller与实际广告加载失败的处理
     *
     * @param controller Controller
     * @param adError 广告加载错误信息
     */
    override fun onAdLoadFailure(controller: IAdController, adError: AdError<*>) {
        mAdLoadStrategy?.onAdLoadFailure(controller, adError)
        tryLoadNextAd(controller)
    }

    /**
     * 尝试加载下一个广告
     */
    private fun tryLoadNextAd(controller: IAdController) {
        // A failure from a platform-50003 controller starts nothing. The controller after one of
        // those is started at the moment it is loaded.
        if (controller.adPlatformId == 50003) {
            return
        }
        tryLoadNextAd(controller.adStep)
    }

    private fun tryLoadNextAd(backAdStep: Int) {
        if (isDesiredAdReturn()) {
            return
        }
        val nextAdLoadStep = findNextStep(backAdStep)
        if (nextAdLoadStep != -1) {
            loadNext(nextAdLoadStep)
        }
    }

    /**
     * Looks only forward from backAdStep for the first unstarted step. Example: 4 controllers,
     * back step 1, steps {0,1,3} started, so it returns 2. With back step 2 it skips step 3, then
     * returns -1 once step 4 falls out of range.
     */
    private fun findNextStep(backAdStep: Int): Int {
        var nextAdLoadStep: Int
        var range = 1
        while (true) {

            nextAdLoadStep = backAdStep + range

            val canLoadNextStep = nextAdLoadStep in 0 until mAdCount
            if (canLoadNextStep && !mLoadingSteps.contains(nextAdLoadStep)) {
                return nextAdLoadStep
            }

            if (!canLoadNextStep) {
                // 没有可加载的步长，则直接跳出循环
                break
            } else {
                range++
            }
        }
        return -1
    }

    private fun loadNext(nextLoadAdStep: Int) {
        mLoadingSteps += nextLoadAdStep
        val nextAdController = controllers[nextLoadAdStep]
        nextAdController?.apply {
            loadAd()
            // A started 50003 controller triggers the next forward search at once.
            if (adPlatformId == 50003) {
                tryLoadNextAd(nextLoadAdStep)
            }
        }
    }

    override fun returnAdImmediately() {
        val strategy = mAdLoadStrategy
        if (strategy is IParallelAdapter<*, *>) {
            strategy.returnAdImmediately()
        }
    }

    override fun isDesiredAdReturn(): Boolean {
        // Reports false when the proxy does not implement IParallelAdResult.
        return (mAdLoadStrategy as? IParallelAdResult)?.isDesiredAdReturn() ?: return false
    }

    /**
     * 创建广告加载协议处理者
     *
     * @return 根据当前广告类型创建创建加载协议处理者
     */
    private fun createAdLoadStrategy(): IAdLoadProcessStrategy<IAdController, IAd> {
        // Called from init. Passes 4 as the third argument when adTypeId is 3, otherwise 3.
        return ParallelAdapterProxy(context, controllers, if (adTypeId == 3) 4 else 3,
                adTypeId, amberAppId, amberPlacementId, bannerSize, loadMaxTime, outerAdListener)
    }
}
