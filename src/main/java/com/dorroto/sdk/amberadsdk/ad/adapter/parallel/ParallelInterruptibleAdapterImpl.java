/*
 * Collects results from parallel ad requests, each tagged with a step (its position, 0 first), and
 * reports at most one final outcome. Every entry point takes one reentrant lock and checks
 * hasResponseCallback, so once a success or total failure is reported, later ads are destroyed. A
 * success replaces the kept ad only when its step is lower. Each failure moves the desired step
 * past failed steps.
 */
package com.dorroto.sdk.amberadsdk.ad.adapter.parallel;

import android.content.Context;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;
import com.dorroto.sdk.amberadsdk.business.AdResourceRecycleManager;
import com.dorroto.sdk.amberadsdk.manager.IParallelAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 并行请求处理：
 * 1、遇到期望的广告步序就立即回调成功；期望步序之前的广告失败时，期望步序顺延到后面的位置。
 * 2、位置更靠前的成功广告会替换已记录的广告，旧广告被回收。
 * 3、所有广告都失败时回调失败。
 * 4、调用returnAdImmediately()时，若已有成功广告则立即回调成功。
 */
class ParallelInterruptibleAdapterImpl implements IParallelAdapter<IAdController, IAd> {

    /**
     * May be null; reports are then skipped while the state still advances.
     */
    private final IParallelCallback mParallelCallback;

    /**
     * 发起的广告请求数量
     */
    protected final int mAdCount;

    /**
     * 该锁控制请求过程，保证只会走到一个终态：成功/失败
     */
    protected final ReentrantLock mReentrantLock = new ReentrantLock();

    /**
     * 是否立即返回
     */
    protected boolean isReturnAdImmediately;

    /**
     * 是否已回调最终结果（成功/失败），保证只回调一次
     */
    private boolean hasResponseCallback = false;

    /**
     * 记录最后（位置最靠前）已请求到的广告控制器
     */
    protected IAdController mLastAdController;

    /**
     * 记录最后（位置最靠前）已请求到的广告
     */
    protected IAd mLastAdImpl;

    /**
     * 记录最后（位置最靠前）已请求成功的广告位置
     */
    private int mLastAdStep = Integer.MAX_VALUE;

    /**
     * 我们期望的广告位置：从0开始，前面的位置失败后依次后移
     */
    private int mDesiredAdStep = 0;

    /**
     * 是否已回调成功
     */
    private boolean isDesiredAdReturn;

    /**
     * 已失败的广告次数
     */
    protected int mFailureTimes = 0;

    /**
     * 已失败的广告位置，通过改变期望广告位置（mDesiredAdStep）的值，从而影响广告返回
     */
    private final Set<Integer> mFailureAdSteps = new HashSet<>();

    /**
     * 保存未成功回来的广告的失败描述
     */
    private final List<String> mAdErrorMsgList = new ArrayList<>();

    public ParallelInterruptibleAdapterImpl(Context context, int adCount,
                                            IParallelCallback parallelCallback) {
        mAdCount = adCount;
        mParallelCallback = parallelCallback;
    }

    @Override
    public void onAdLoadSuccess(IAdController controller, IAd ad) {
        mReentrantLock.lock();
        try {
            if (hasResponseCallback) {
                // 已回调过最终结果，回收后来的广告
                AdResourceRecycleManager.getInstance().destroy(ad, 1);
                return;
            }

            // Because mLastAdStep starts at Integer.MAX_VALUE, the first success always passes the
            // step check below.
            int adStep = controller.getAdStep();
            // 该广告没有比当前记录的更靠前，直接回收
            if (adStep >= mLastAdStep) {
                AdResourceRecycleManager.getInstance().destroy(ad, 1);
                return;
            }

            // The previously kept ad goes to the recycle manager before the new one is stored.
            // Example: step 2 is kept, then step 1 arrives and step 2's ad is destroyed.
            AdResourceRecycleManager.getInstance().destroy(mLastAdImpl, 1);
            mLastAdStep = adStep;
            mLastAdController = controller;
            mLastAdImpl = ad;

            // 已要求立即返回，或当前就是期望位置的广告，则直接回调成功
            if (isReturnAdImmediately || adStep == mDesiredAdStep) {
                hasResponseCallback = true;
                // Runs while still holding the lock; the lock is reentrant, so
                // onAdLoadSuccessCallback re-acquiring it does not block.
                onAdLoadSuccessCallback(controller, ad);
            }
        } finally {
            mReentrantLock.unlock();
        }
    }

    @Override
    public void onAdLoadFailure(IAdController controller, AdError adError) {
        mReentrantLock.lock();
        try {
            if (hasResponseCallback) {
                return;
            }

            mFailureAdSteps.add(controller.getAdStep());
            // Skips every consecutive failed step. Example: failures at step 1 then step 0 leave
            // the desired step at 2.
            while (mFailureAdSteps.contains(mDesiredAdStep)) {
                mDesiredAdStep++;
            }

            mAdErrorMsgList.add(adError.getErrorMsg());
            // Counts every call, so a repeated failure for one step adds twice here but shifts the
            // desired step once.
            mFailureTimes++;
            if (mFailureTimes == mAdCount) {
                // The total failure uses the controller of the last failure, with messages joined
                // by "#": "a" and "b" give "a#b".
                hasResponseCallback = true;
                if (mParallelCallback == null) {
                    return;
                }
                // 所有广告都失败，合并错误信息回调失败
                mParallelCallback.onAdLoadFailure(controller,
                        AdError.create(controller, TextUtils.join("#", mAdErrorMsgList)));
                return;
            }

            // A failure can release a kept ad. Example: with step 1 kept and step 0 desired, step
            // 0 failing moves the desired step to 1 and returns the kept ad.
            if (mLastAdController != null && mLastAdImpl != null
                    && mLastAdController.getAdStep() == mDesiredAdStep) {
                hasResponseCallback = true;
                onAdLoadSuccessCallback(mLastAdController, mLastAdImpl);
            }
        } finally {
            mReentrantLock.unlock();
        }
    }

    @Override
    public void returnAdImmediately() {
        mReentrantLock.lock();
        try {
            // Set even before any ad arrives, so the next success is reported at once whatever its
            // step.
            isReturnAdImmediately = true;
            if (hasResponseCallback) {
                // 请求已经走到结束（成功/失败）
                return;
            }
            if (mLastAdController != null && mLastAdImpl != null) {
                hasResponseCallback = true;
                onAdLoadSuccessCallback(mLastAdController, mLastAdImpl);
            }
        } finally {
            mReentrantLock.unlock();
        }
    }

    @Override
    public boolean isDesiredAdReturn() {
        // True once any success was delivered, including ones forced by returnAdImmediately, not
        // only the desired step.
        return isDesiredAdReturn;
    }

    private void onAdLoadSuccessCallback(IAdController controller, IAd iAd) {
        mReentrantLock.lock();
        try {
            isDesiredAdReturn = true;
            if (mParallelCallback != null) {
                mParallelCallback.onAdLoadSuccess(controller, iAd);
            }
        } finally {
            mReentrantLock.unlock();
        }
    }
}
