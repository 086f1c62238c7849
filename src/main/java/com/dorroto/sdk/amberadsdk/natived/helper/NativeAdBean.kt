package com.dorroto.sdk.amberadsdk.natived.helper

/**
 * 用于存储Ad的数据以及业务类
 */
data class NativeAdBean(
        /**
         * 主图图片url 不为空则可获得
         */
        val mainImageUrl: String? = null,

        /**
         * icon图片url 不为空则可获得
         */
        val iconImageUrl: String? = null,
        /**
         * 标题 不为空则可获得
         */
        val title: String? = null,
        /**
         * 描述 不为空则可获得
         */
        val desc: String? = null,

        /**
         * callToAction 不为空则可获得
         */
        val callToAction: String? = null,

        /**
         * 隐私声明图片url 不为空则可获得
         */
        val privacyImageUrl: String? = null
)
