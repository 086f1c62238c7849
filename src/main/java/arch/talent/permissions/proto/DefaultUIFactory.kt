/*
 * Builds the Android Bundle that carries rationale dialog texts and a theme under fixed string
 * keys. Each shorter overload that takes a theme delegates to the five-argument version and passes
 * null for the strings it omits, so those keys are still written, with null values.
 */
@file:JvmName("DefaultUIFactory")

package arch.talent.permissions.proto

import android.os.Bundle

fun toDefaultRationBundle(title : String? = null,positive : String? = null,negative : String? = null,ration : String? = null, theme: Int): Bundle {
    val b = Bundle()
    b.putString("key_title", title)
    b.putString("key_positive", positive)
    b.putString("key_negative", negative)
    b.putString("key_rationale", ration)
    b.putInt("key_theme", theme)
    return b
}

/**
 * Unlike the other overloads, this one writes neither button texts nor key_theme, so those keys
 * are absent from the Bundle rather than null.
 */
fun toDefaultRationBundle(title : String, ration : String): Bundle {
    val b = Bundle()
    b.putString("key_title", title)
    b.putString("key_rationale", ration)
    return b
}

fun toDefaultRationBundle(theme: Int): Bundle {
    return toDefaultRationBundle(
        null,
        null,
        null,
        null,
        theme
    )
}

fun toDefaultRationBundle(title: String?,theme: Int): Bundle {
    return toDefaultRationBundle(title, null,null,null,theme)
}

fun toDefaultRationBundle(title : String?,positive : String?,theme: Int): Bundle {
    return toDefaultRationBundle(title,positive, null,null,theme)
}

fun toDefaultRationBundle(title: String?, positive: String?, negative: String?, theme: Int): Bundle {
    return toDefaultRationBundle(title,positive,negative,null,theme)
}
