// Stand-in for Audience Network's AdChoicesView: an empty FrameLayout in the place of a native ad's AdChoices icon.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}
