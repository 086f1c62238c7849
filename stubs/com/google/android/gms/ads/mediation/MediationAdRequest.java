// Stand-in for Google Mobile Ads' mediation.MediationAdRequest: only passed along to custom events.
package com.google.android.gms.ads.mediation;

/**
 * Declares none of the real interface's request details.
 */
public interface MediationAdRequest {
}
