// Stand-in for Audience Network's MediaView: an empty FrameLayout in the place of a native ad's media.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
