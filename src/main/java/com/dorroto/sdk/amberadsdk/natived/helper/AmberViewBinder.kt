package com.dorroto.sdk.amberadsdk.natived.helper

import android.view.View

/**
 * A native ad's layout and the ids of its views; ids left unset are 0 (no such view).
 */
class AmberViewBinder private constructor(builder: Builder) {
    @JvmField
    val layoutId: Int = builder.layoutId
    @JvmField
    val titleId: Int = builder.titleId
    @JvmField
    val textId: Int = builder.textId
    @JvmField
    val mainImageId: Int = builder.mainImageId
    @JvmField
    val iconImageId: Int = builder.iconImageId
    @JvmField
    val callToActionId: Int = builder.callToActionId
    @JvmField
    val privacyInformationIconImageId: Int = builder.privacyInformationIconImageId

    /**
     * Null until registerViewForInteraction; that null tells findClickViews no ids were
     * registered.
     */
    private var clickViewIds: List<Int>? = null

    /**
     * Hook on the freshly inflated layout; the binder's layouts are used as inflated.
     */
    fun updateLayout(view: View) {
    }

    /**
     * Only the views with these ids open the ad when tapped.
     */
    fun registerViewForInteraction(viewIds: List<Int>) {
        // Copied, so later changes to the caller's list do not affect it; a new call replaces the
        // earlier ids.
        clickViewIds = ArrayList(viewIds)
    }

    /**
     * The registered click views found under root, or null when none were registered.
     */
    fun findClickViews(root: View): List<View>? {
        // Ids with no view under root are dropped, so the list can be empty even when ids were
        // registered.
        return clickViewIds?.mapNotNull { root.findViewById<View>(it) }
    }

    class Builder(internal val layoutId: Int) {
        internal var titleId = 0
        internal var textId = 0
        internal var mainImageId = 0
        internal var iconImageId = 0
        internal var callToActionId = 0
        internal var privacyInformationIconImageId = 0

        /**
         * Each setter returns this builder for chaining; setting an id twice keeps the last value.
         */
        fun titleId(id: Int) = apply { titleId = id }

        fun textId(id: Int) = apply { textId = id }

        fun mainImageId(id: Int) = apply { mainImageId = id }

        fun iconImageId(id: Int) = apply { iconImageId = id }

        fun callToActionId(id: Int) = apply { callToActionId = id }

        fun privacyInformationIconImageId(id: Int) = apply { privacyInformationIconImageId = id }

        fun build() = AmberViewBinder(this)
    }
}
