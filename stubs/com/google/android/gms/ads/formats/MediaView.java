// Stand-in for Google Mobile Ads' formats.MediaView: an empty FrameLayout in the place of the ad's media.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
