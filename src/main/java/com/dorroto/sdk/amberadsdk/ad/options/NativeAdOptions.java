/*
 * Immutable options for native ads that hold a single isOnlyAppInstallAd flag, set through the
 * nested Builder and read back by isOnlyAppInstallAd; the Builder starts the flag at false, so
 * build() with no setter call gives false.
 */
package com.dorroto.sdk.amberadsdk.ad.options;

/**
 * 原生广告的额外参数<br>
 *
 */
public class NativeAdOptions extends AbsAdOptions {

  private final boolean isOnlyAppInstallAd;

  public NativeAdOptions(Builder builder) {
    isOnlyAppInstallAd = builder.isOnlyAppInstallAd;
  }

  public boolean isOnlyAppInstallAd() {
    return isOnlyAppInstallAd;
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

    public final NativeAdOptions build() {
      return new NativeAdOptions(this);
    }
  }
}
