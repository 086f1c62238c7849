/*
 * Holds banner heights in dp, used to force measured height, and extension key strings.
 */
package com.dorroto.sdk.amberadsdk.utils

object Constants {
     const val BANNER_SIZE_50_HEIGHT = 52F //dp
     const val BANNER_SIZE_250_HEIGHT = 252F //dp

    // firebase透传值 扩展键
    const val KEY_FIREBASE_ID = "_firebase_id"
    const val KEY_AD_ID = "_ad_id"
}
