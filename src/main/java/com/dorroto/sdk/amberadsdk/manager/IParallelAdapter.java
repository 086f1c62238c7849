/*
 * Combines a load-process strategy over controllers and ads with a parallel ad result, and adds a
 * call to return an ad immediately.
 */
package com.dorroto.sdk.amberadsdk.manager;

import com.dorroto.sdk.amberadsdk.ad.adapter.parallel.IParallelAdResult;
import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;
import com.dorroto.sdk.amberadsdk.ad.controller.IAdLoadProcessStrategy;
import com.dorroto.sdk.amberadsdk.ad.core.IAd;

public interface IParallelAdapter<AdController extends IAdController, Ad extends IAd> extends IAdLoadProcessStrategy<AdController, Ad>, IParallelAdResult {

    void returnAdImmediately();
}
