package com.weather.widget.briefing.radar

/**
 * Receives web view load events and can intercept opening the detail page.
 */
interface RadarCallBack {
    /**
     * 开始加载
     * @param loadCount 加载次数
     */
    fun onLoadStart(loadCount: Int)

    /**
     * 加载成功
     * @param loadCount 加载次数
     */
    fun onLoadSuccess(loadCount: Int)

    /**
     * 加载失败
     * @param loadCount 加载次数
     */
    fun onLoadError(loadCount: Int)

    /**
     * 将要打开详情
     * @return 如果false，表示不拦截打开详情，使用默认定义打开详情
     */
    fun openDetail(): Boolean

    /**
     * 没有横拦截详情时，表示用户点击开启详情页面
     */
    fun onOpenDetail()
}
