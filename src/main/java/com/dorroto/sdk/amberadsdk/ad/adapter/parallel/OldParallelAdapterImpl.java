/*
 * Adds a deadline to the interruptible parallel loader. After timeOut milliseconds, a main-thread
 * task usually forces the best ad so far to be returned. In one case it only sets the flag, so
 * that the next success is returned at once.
 */
package com.dorroto.sdk.amberadsdk.ad.adapter.parallel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

class OldParallelAdapterImpl extends ParallelInterruptibleAdapterImpl {

    public OldParallelAdapterImpl(Context context, final int adCount, long timeOut,
                                  IParallelCallback callback) {
        super(context, adCount, callback);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Takes the shared lock so the deadline check cannot interleave with a success or
                // failure being recorded on another thread.
                mReentrantLock.lock();
                try {
                    // 最后一个位置的广告是平台 50010 且仍有其他请求未失败时，只标记立即返回，等待后续结果
                    if (mLastAdController != null && mLastAdImpl != null
                            && mLastAdImpl.getAdStep() + 1 == adCount
                            && mLastAdImpl.getAdPlatformId() == 50010
                            && mFailureTimes + 1 != adCount) {
                        isReturnAdImmediately = true;
                    } else {
                        returnAdImmediately();
                    }
                } finally {
                    mReentrantLock.unlock();
                }
            }
        }, timeOut);
    }
}
