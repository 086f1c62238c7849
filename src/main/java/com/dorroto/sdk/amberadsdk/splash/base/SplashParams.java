package com.dorroto.sdk.amberadsdk.splash.base;

/**
 * Options of a splash request, handed unchanged to every splash controller of the placement.
 */
public class SplashParams {
}
