// Stand-in for Google Mobile Ads' reward.RewardItem: only a callback parameter.
package com.google.android.gms.ads.reward;

/**
 * Has no getType or getAmount, unlike the real item.
 */
public interface RewardItem {
}
