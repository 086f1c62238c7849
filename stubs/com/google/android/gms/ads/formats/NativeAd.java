// Stand-in for Google Mobile Ads' formats.NativeAd: base of NativeAppInstallAd, with the Image type of native ads and the loader's listener.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;

public abstract class NativeAd {
    AdListener adListener;

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
