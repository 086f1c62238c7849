/*
 * Clicking start counts as accepting the privacy policy, then asks for location permission. Both
 * callbacks handed to requestLocatePermission run the same steps, so whichever it invokes, the
 * start part is hidden, the tips status advances and locating begins.
 */
package com.weather.widget.briefing.ui.flashing

import android.view.View

class StartClickListener(private val fragment: FirstOpenFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 用户点击开始就认为已经同意隐私政策
        fragment.setPrivacyPolicy()
        // 请求定位权限
        fragment.requestLocatePermission(FirstOpenFragment.PERMISSION_REQUEST_CODE, {
            fragment.activityFinished = false
            // 隐藏开始部分的状态
            fragment.changeStartPartVisibility(View.GONE)
            // 开始tips的状态变换
            fragment.changeOpenStatus()
            // 开始定位
            fragment.locating()
        }, {
            fragment.activityFinished = false
            // 隐藏开始部分的状态
            fragment.changeStartPartVisibility(View.GONE)
            //开始tips的状态变换
            fragment.changeOpenStatus()
            fragment.locating()
        })
    }
}
