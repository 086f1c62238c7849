package com.admob.mediation.facebook;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.util.ArrayList;

/**
 * A Facebook implementation of {@link CustomEventBanner}.
 */
final class FacebookCustomEventBanner implements CustomEventBanner {
    private AdView mAdView;
    private RelativeLayout mWrappedAdView;

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener,
            final String serverParameter, final AdSize adSize,
            final MediationAdRequest mediationAdRequest, final Bundle customEventExtra) {
        if (!Util.isValidRequestParameter(context, serverParameter)) {
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            return;
        }

        if (adSize == null) {
            MediationLog.w("Fail to request banner ad, adSize is null");
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            return;
        }

        // Null means none of the 50, 90 or 250 dp heights fits the requested size. That is
        // reported as no fill, not as an invalid request.
        com.facebook.ads.AdSize size = getAdSize(context, adSize);
        if (size == null) {
            MediationLog.w("The input ad size " + adSize.toString() +
                    " is not supported at this moment.");
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
            return;
        }

        // The Facebook view is created only after initialization succeeds with this placement. An
        // initialization failure is reported as an internal error.
        FacebookInitializer.getInstance().initialize(context, serverParameter,
                new FacebookInitializer.Listener() {
                    @Override
                    public void onInitializeSuccess() {
                        createAndLoadBannerAd(context, serverParameter, adSize, mediationAdRequest,
                                listener);
                    }

                    @Override
                    public void onInitializeError(String error) {
                        MediationLog.w("Failed to load ad from Facebook: " + error);
                        if (listener != null) {
                            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Stays null if destroyed before initialization succeeded, because the view is only
        // created in createAndLoadBannerAd.
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onPause() {
        // No op.
    }

    @Override
    public void onResume() {
        // No op.
    }

    private void createAndLoadBannerAd(final Context context, final String serverParameter,
            final AdSize adSize, final MediationAdRequest mediationAdRequest,
            final CustomEventBannerListener listener) {
        // getAdSize gives the same result as in requestBannerAd for the same input. The layout
        // params use the requested AdMob size in pixels, not the Facebook size.
        mAdView = new AdView(context, serverParameter, getAdSize(context, adSize));
        mWrappedAdView = new RelativeLayout(context);
        mAdView.setLayoutParams(new RelativeLayout.LayoutParams(
                adSize.getWidthInPixels(context),
                adSize.getHeightInPixels(context)));
        mWrappedAdView.addView(mAdView);

        // The listener gets the wrapping RelativeLayout, so that wrapper is the view handed to the
        // mediation side on load.
        mAdView.setAdListener(new FacebookBannerListener(mWrappedAdView, listener));
        Util.buildAdRequest(mediationAdRequest);
        mAdView.loadAd();
    }

    /**
     * Helper method that returns an {@link com.facebook.ads.AdSize} with the closest dimensions
     * (in dp) to {@code adSize} among the supported ad sizes.
     *
     * @param context used for converting iab ad sizes to device independent pixels.
     * @param adSize the requested banner ad size.
     * @return {@code com.facebook.ads.AdSize} with the closest matching dimensions.
     */
    private com.facebook.ads.AdSize getAdSize(final Context context,
            final AdSize adSize) {
        // Placeholder size array.
        ArrayList<AdSize> potentials = new ArrayList<>(3);
        // Standard banner size
        potentials.add(0, new AdSize(adSize.getWidth(), 50));

        // Currently supported iab ad sizes
        potentials.add(1, new AdSize(adSize.getWidth(), 90));
        // Candidates keep the requested width and only vary the height. For a 320x100 request, 50
        // fails the 70% height floor (70 > 50), 250 is too tall, and 320x90 is chosen.
        potentials.add(2, new AdSize(adSize.getWidth(), 250));

        MediationLog.i("Potential ad sizes: " + potentials.toString());
        AdSize closestSize = findClosestSize(context, adSize, potentials);
        if (closestSize == null) {
            return null;
        }

        MediationLog.i("Found closest ad size: " + closestSize.toString());
        com.facebook.ads.AdSize facebookAdSize = null;
        // An exact 320x50 gets the fixed-size banner. Any other width is matched by height alone
        // to a flexible-width Facebook size. A height matching none leaves the result null.
        if (closestSize.getWidth() == com.facebook.ads.AdSize.BANNER_320_50.getWidth() &&
                closestSize.getHeight() == com.facebook.ads.AdSize.BANNER_320_50.getHeight()) {
            facebookAdSize = com.facebook.ads.AdSize.BANNER_320_50;
        } else {
            int height = closestSize.getHeight();
            if (height == com.facebook.ads.AdSize.BANNER_HEIGHT_50.getHeight()) {
                facebookAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
            } else if (height == com.facebook.ads.AdSize.BANNER_HEIGHT_90.getHeight()) {
                facebookAdSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
            } else if (height == com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250.getHeight()) {
                facebookAdSize = com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
            }
        }
        return facebookAdSize;
    }

    /**
     * Helper method that finds the closest matching ad size in {@code potentials} to {@code
     * original}. Only considers potential sizes that are less than {@code original} up to specific
     * constraints(see {@link #isSizeInRange(AdSize, AdSize)}). In case of a tie, a larger area
     * takes precedence.
     *
     * @param context used for converting iab ad sizes to device independent pixels.
     * @param original the size we are matching against.
     * @param potentials the possible matches.
     * @return the closest matching size of {@code original} in {@code potentials}.
     */
    public static AdSize findClosestSize(final Context context, final AdSize original,
            final ArrayList<AdSize> potentials) {

        if (potentials == null || original == null) {
            return null;
        }

        // Convert sizes to dp if we are given pixel sizes.
        float density = context.getResources().getDisplayMetrics().density;
        // Pixels are rounded back to dp so they compare with the dp candidates. For example, 640
        // px at density 2.0 gives 320 dp.
        int originalWidth = Math.round(original.getWidthInPixels(context) / density);
        int originalHeight = Math.round(original.getHeightInPixels(context) / density);
        AdSize originalInDp = new AdSize(originalWidth, originalHeight);

        AdSize largestPotential = null;
        for (AdSize potential : potentials) {
            // If no candidate is in range, or the list is empty, the result stays null.
            if (isSizeInRange(originalInDp, potential)) {
                // getLargerByArea returns its second argument on equal area, so the later list
                // entry wins a tie.
                largestPotential = (largestPotential == null) ? potential
                        : getLargerByArea(largestPotential, potential);
            }
        }
        return largestPotential;
    }

    /**
     * Returns true if the {@code potential} is within a fixed set of constraints of {@code
     * original}, specifically:
     * <p><ul>
     * <li>Potential's width is at least 50% of the original's width.</li>
     * <li>Potential's width is not greater than original's width.</li>
     * <li>Potential's height is at least 70% of the original's height.</li>
     * <li>Potential's height is not greater than original's height.</li>
     * </ul></p>
     *
     * @param original the size we are matching against.
     * @param potential the potential match.
     * @return true if the size given is in the range, false otherwise.
     */
    private static boolean isSizeInRange(final AdSize original, final AdSize potential) {
        // A null candidate never matches. All bounds are inclusive. For an original of 320x60, a
        // 320x50 candidate passes (60 * 0.7 = 42 ≤ 50), while 320x90 fails for being taller.
        if (potential == null) {
            return false;
        }

        int potentialWidth = potential.getWidth();
        int originalWidth = original.getWidth();
        int potentialHeight = potential.getHeight();
        int originalHeight = original.getHeight();

        // Check to make sure the potential is not smaller than 50% of the original ad width.
        if (originalWidth * 0.5 > potentialWidth) {
            return false;
        }

        // Check if the width of the ad is not larger than the original width.
        if (potentialWidth > originalWidth) {
            return false;
        }

        // Check if the potential height is at least 70% of the original height.
        if (originalHeight * 0.7 > potentialHeight) {
            return false;
        }

        // Check if the potential ad height is larger than the original height.
        if (potentialHeight > originalHeight) {
            return false;
        }

        return true;
    }

    /**
     * Helper method that returns the larger of the two {@link AdSize}s based on their areas.
     * In case of a tie, {@code size2} is returned.
     *
     * @param size1 first ad size
     * @param size2 second ad size
     * @return the bigger of the two sizes based on their areas
     */
    private static AdSize getLargerByArea(final AdSize size1, final AdSize size2) {
        int area1 = size1.getWidth() * size1.getHeight();
        int area2 = size2.getWidth() * size2.getHeight();
        return (area1 > area2) ? size1 : size2;
    }
}
