package com.dorroto.sdk.amberadsdk.multinative.base;

import com.dorroto.sdk.amberadsdk.ad.controller.IAdController;

/**
 * Controller of a mixed placement's source; its load events are left out of the parallel log.
 */
public abstract class MultiController implements IAdController {
}
