package com.dorroto.sdk.amberadsdk.natived.helper

import android.widget.TextView

object AmberNativeRendererHelper {

    /**
     * Shows text in the view (empty for null); does nothing without a view.
     */
    @JvmStatic
    fun addTextView(textView: TextView?, text: String?) {
        // Null text clears the view instead of leaving the old text.
        textView?.text = text ?: ""
    }
}
