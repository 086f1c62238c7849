package com.dorroto.sdk.amberadsdk.ad.options;

/**
 * 广告额外参数的基类
 */
public abstract class AbsAdOptions {
}
