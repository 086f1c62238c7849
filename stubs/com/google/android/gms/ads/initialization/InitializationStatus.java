// Stand-in for Google Mobile Ads' InitializationStatus: only passed to the completion listener.
package com.google.android.gms.ads.initialization;

/**
 * Holds no adapter status map, unlike the real class.
 */
public class InitializationStatus {
}
