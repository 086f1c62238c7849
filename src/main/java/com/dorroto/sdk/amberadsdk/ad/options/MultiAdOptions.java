/*
 * Immutable option set for aggregated ads that carries one flag, isOnlyAppInstallAd, filled
 * through the nested Builder, which starts it at false; toNativeAdOptions copies that flag into a
 * new NativeAdOptions.
 */
package com.dorroto.sdk.amberadsdk.ad.options;

/**
 * 聚合广告的额外参数<br>
 *
 */
public class MultiAdOptions extends AbsAdOptions {

  private final boolean isOnlyAppInstallAd;

  public MultiAdOptions(Builder builder) {
    isOnlyAppInstallAd = builder.isOnlyAppInstallAd;
  }

  public boolean isOnlyAppInstallAd() {
    return isOnlyAppInstallAd;
  }

  /**
   * Returns null for a null input; otherwise it builds a fresh NativeAdOptions with the same flag
   * value on each call.
   */
  public static NativeAdOptions toNativeAdOptions(MultiAdOptions multiAdOptions) {
    if (multiAdOptions != null) {
      return new NativeAdOptions.Builder()
          .setOnlyAppInstallAd(multiAdOptions.isOnlyAppInstallAd())
          .build();
    }
    return null;
  }

  public static final class Builder {
    private boolean isOnlyAppInstallAd;

    public Builder() {
      isOnlyAppInstallAd = false;
    }

    public final Builder setOnlyAppInstallAd(boolean isOnlyAppInstallAd) {
      this.isOnlyAppInstallAd = isOnlyAppInstallAd;
      return this;
    }

    public final MultiAdOptions build() {
      return new MultiAdOptions(this);
    }
  }
}
