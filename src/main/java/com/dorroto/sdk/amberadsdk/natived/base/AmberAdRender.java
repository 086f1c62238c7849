/*
 * Splits drawing into steps: createAdView inflates the layout, renderAdView fills it from ad and
 * returns the holder of its views, the prepare overloads take either the whole view or only the
 * given click views, and setRecordImpression handles the impression.
 */
package com.dorroto.sdk.amberadsdk.natived.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.natived.helper.AmberNativeViewHolder;
import com.dorroto.sdk.amberadsdk.natived.helper.AmberViewBinder;

import java.util.List;

/**
 * Draws a platform's native ad T into the binder's layout.
 */
public interface AmberAdRender<T> {
    void setViewBinder(AmberViewBinder viewBinder);

    View createAdView(Context context, ViewGroup parent);

    AmberNativeViewHolder renderAdView(View view, T ad);

    void prepare(View view, T ad);

    void prepare(View view, List<View> clickViews, T ad);

    void setRecordImpression(View view, T ad);
}
