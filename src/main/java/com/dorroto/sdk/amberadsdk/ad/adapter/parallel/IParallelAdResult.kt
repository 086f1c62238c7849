package com.dorroto.sdk.amberadsdk.ad.adapter.parallel

/**
 * 并行加载广告结果返回通知
 */

interface IParallelAdResult {
    /**
     * 判断当前返回的广告是否为期望的广告的回调。
     *
     * @return 如果返回的平台广告是需要的平台返回的广告则为true, 否则为false.
     */
    fun isDesiredAdReturn(): Boolean
}
