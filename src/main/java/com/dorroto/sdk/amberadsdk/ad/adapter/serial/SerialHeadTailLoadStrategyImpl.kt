/*
 * Starts ad controllers from both ends of the list, then spreads outward from each controller that
 * reports back. This continues until the wrapped ParallelAdapterProxy reports the desired ad or no
 * unstarted step is left. Each result goes to the proxy first, and only then is a neighbour
 * chosen. mLoadingSteps is the shared record that keeps any step from loading twice. A
 * controller's adStep also serves as its index into controllers.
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
class SerialHeadTailLoadStrategyImpl(
        private val context: Context,
        private val controllers: MutableList<IAdController>,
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
     * Steps already started. Entries are only ever added, so a step is never loaded a second time.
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
            // Head pass: starts controllers from the front, continues past those with platform id
            // 50003, and stops after the first other one. With platforms [50003, A, B, C] it
            // starts steps 0 and 1.
            if (mLoadingSteps.contains(adController.adStep)) continue
            mLoadingSteps += adController.adStep
            adController.loadAd()

            // 只有 50003 平台才继续加载下一个
            if (adController.adPlatformId != 50003) {
                break
            }
        }
        // 逆序的步长控制器加载队列
        for (adController in controllers.asReversed()) {
            // Tail pass works the same way from the back and skips steps the head pass already
            // started. With the example above it starts step 3 only.
            if (mLoadingSteps.contains(adController.adStep)) continue
            mLoadingSteps += adController.adStep
            adController.loadAd()

            // 只有 50003 平台才继续加载下一个
            if (adController.adPlatformId != 50003) {
                break
            }
        }
    }

    /**
     * Controller与实际广告加载成功的处理
     *
     * @param controller Controller
     * @param ad 广告加载
     */
    override fun onAdLoadSuccess(controller: IAdController, ad: IAd) {
        mAdLoadStrategy?.onAdLoadSuccess(controller, ad)
        tryLoadPreOrNextAd(controller)
    }

    /**
     * Controller与实际广告加载失败的处理
     *
     * @param controller Controller
     * @param adError 广告加载错误信息
     */
    override fun onAdLoadFailure(controller: IAdController, adError: AdError<*>) {
        mAdLoadStrategy?.onAdLoadFailure(controller, adError)
        tryLoadPreOrNextAd(controller)
    }

    /**
     * 尝试加载上一个或下一个广告
     */
    private fun tryLoadPreOrNextAd(controller: IAdController) {
        // A result from a platform-50003 controller starts no neighbour. Its neighbours are
        // started together with it in the head, tail and loadPreOrNext paths.
        if (controller.adPlatformId == 50003) {
            return
        }
        tryLoadPreOrNextAd(controller.adStep)
    }

    private fun tryLoadPreOrNextAd(backAdStep: Int) {
        if (isDesiredAdReturn()) {
            return
        }
        val preOrNextLoadAdStep = findPreOrNextStep(backAdStep)
        if (preOrNextLoadAdStep != -1) {
            loadPreOrNext(preOrNextLoadAdStep)
        }
    }

    /**
     * Searches outward from backAdStep and tries the lower neighbour before the higher one at each
     * distance. Example: 5 controllers, back step 2, steps {0,1,2,4} started. At distance 1, step
     * 1 is already started, so step 3 is returned. The search returns -1 only when both candidates
     * at a distance fall outside 0 until mAdCount.
     */
    private fun findPreOrNextStep(backAdStep: Int): Int {
        var preLoadAdStep: Int
        var nextLoadAdStep: Int
        var range = 1
        while (true) {
            preLoadAdStep = backAdStep - range
            val canLoadPreStep = preLoadAdStep in 0 until mAdCount
            if (canLoadPreStep && !mLoadingSteps.contains(preLoadAdStep)) {
                return preLoadAdStep
            }

            nextLoadAdStep = backAdStep + range
            val canLoadNextStep = nextLoadAdStep in 0 until mAdCount
            if (canLoadNextStep && !mLoadingSteps.contains(nextLoadAdStep)) {
                return nextLoadAdStep
            }

            if (!canLoadPreStep && !canLoadNextStep) {
                // 没有可加载的步长，则直接跳出循环
                break
            } else {
                range++
            }
        }
        return -1
    }

    private fun loadPreOrNext(preOrNextLoadAdStep: Int) {
        mLoadingSteps += preOrNextLoadAdStep
        val preOrNextAdController = controllers[preOrNextLoadAdStep]
        preOrNextAdController.loadAd()
        // A started 50003 controller triggers a new search from its own step straight away. These
        // starts therefore chain until another platform starts or nothing remains.
        if (preOrNextAdController.adPlatformId == 50003) {
            tryLoadPreOrNextAd(preOrNextLoadAdStep)
        }
    }

    override fun returnAdImmediately() {
        val strategy = mAdLoadStrategy
        if (strategy is IParallelAdapter<*, *>) {
            strategy.returnAdImmediately()
        }
    }

    override fun isDesiredAdReturn(): Boolean {
        // Reports false when the proxy does not implement IParallelAdResult, so spreading then
        // runs until every step has started.
        return (mAdLoadStrategy as? IParallelAdResult)?.isDesiredAdReturn() ?: return false
    }

    /**
     * 创建广告加载协议处理者
     *
     * @return 根据当前广告类型创建创建加载协议处理者
     */
    private fun createAdLoadStrategy(): IAdLoadProcessStrategy<IAdController, IAd> {
        // Runs from init, so mAdLoadStrategy is set before any callback arrives. The third
        // argument is 4 when adTypeId is 3, otherwise 3.
        return ParallelAdapterProxy(context, controllers, if (adTypeId == 3) 4 else 3,
                adTypeId, amberAppId, amberPlacementId, bannerSize, loadMaxTime, outerAdListener)
    }
}
