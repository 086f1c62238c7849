// Stand-in for Audience Network's AdIconView: an empty FrameLayout in the place of a native ad's icon.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context) {
        super(context);
    }
}
