package com.dorroto.sdk.amberadsdk.natived.helper

import android.view.View
import android.widget.TextView

/**
 * The views of a rendered native ad, found by the binder's ids under mMainView. Renders swap
 * platform views in (media, icon, AdChoices) and point the fields at them.
 */
class AmberNativeViewHolder private constructor(@JvmField var mMainView: View) {
    @JvmField
    var mTitleView: TextView? = null
    @JvmField
    var mDescriptionView: TextView? = null
    @JvmField
    var mCallToActionView: TextView? = null
    @JvmField
    var mMainImageView: View? = null
    @JvmField
    var mIconImageView: View? = null
    @JvmField
    var mAdChoicesImageView: View? = null

    /**
     * The private constructor makes fromViewBinder the only way to build a holder, so the fields
     * always start from a binder's ids.
     */
    companion object {
        @JvmStatic
        fun fromViewBinder(view: View, viewBinder: AmberViewBinder): AmberNativeViewHolder {
            return AmberNativeViewHolder(view).apply {
                // findViewById also checks view itself, and an id not found under it leaves that
                // field null.
                mTitleView = view.findViewById(viewBinder.titleId)
                mDescriptionView = view.findViewById(viewBinder.textId)
                mCallToActionView = view.findViewById(viewBinder.callToActionId)
                mMainImageView = view.findViewById(viewBinder.mainImageId)
                mIconImageView = view.findViewById(viewBinder.iconImageId)
                mAdChoicesImageView = view.findViewById(viewBinder.privacyInformationIconImageId)
            }
        }
    }
}
