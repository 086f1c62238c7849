// Stand-in for Audience Network's NativeAdLayout: a FrameLayout that wraps a native ad's layout.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }
}
