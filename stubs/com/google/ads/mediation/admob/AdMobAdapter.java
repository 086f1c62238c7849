// Stand-in for Google Mobile Ads' com.google.ads.mediation.admob.AdMobAdapter: only its class names the network extras of a request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
