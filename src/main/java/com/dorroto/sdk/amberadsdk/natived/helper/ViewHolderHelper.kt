package com.dorroto.sdk.amberadsdk.natived.helper

import android.view.View
import android.view.ViewGroup

object ViewHolderHelper {

    /**
     * Puts newView in oldView's place: same parent, index, layout params and id. Does nothing when
     * oldView is null or has no parent.
     */
    @JvmStatic
    fun toReplaceView(oldView: View?, newView: View) {
        val parent = oldView?.parent as? ViewGroup ?: return
        val index = parent.indexOfChild(oldView)
        val layoutParams = oldView.layoutParams
        // Removed first, so newView lands at the same index; newView must have no parent, or
        // addView throws.
        parent.removeViewAt(index)
        // Taking oldView's id lets lookups by that id find newView.
        newView.id = oldView.id
        if (layoutParams == null) {
            parent.addView(newView, index)
        } else {
            parent.addView(newView, index, layoutParams)
        }
    }
}
