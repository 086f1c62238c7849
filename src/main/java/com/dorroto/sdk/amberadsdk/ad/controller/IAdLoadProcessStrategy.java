package com.dorroto.sdk.amberadsdk.ad.controller;

import com.dorroto.sdk.amberadsdk.ad.core.IAd;
import com.dorroto.sdk.amberadsdk.ad.error.AdError;

/**
 * 处理广告加载成功或者失败的类
 * @param <AdController>
 * @param <Ad>
 */
public interface IAdLoadProcessStrategy<AdController extends IAdController, Ad extends IAd> {

  /**
   * 广告加载成功
   *
   * @param adController
   * @param ad
   */
  void onAdLoadSuccess(AdController adController, Ad ad);

  /**
   * 广告加载失败
   *
   * @param adController
   * @param adError
   */
  void onAdLoadFailure(AdController adController, AdError adError);
}
