/*
 * Picks, stores and reads which of two theme variants a user belongs to, keeping the choice in the
 * shared preferences file under one key. getNewABValue only draws a variant and does not store it,
 * so callers pass its result to saveABValue. Until that happens, getABValue and
 * userPropertiesOfABIsNull report no variant.
 */
package com.weather.widget.briefing.utils

import com.weather.widget.briefing.AppContext

object ABTestHelper {

    private const val TAG = "ABTestHelper"

    private const val USER_AB_VALUE = "user_ab_value"
    const val USER_AB_VALUE_A = "A_THEME"
    const val USER_AB_VALUE_B = "B_THEME"

    /**
     * getABValue reads through the one-argument getString, whose default is null, so a key that
     * was never saved counts as unset.
     */
    fun userPropertiesOfABIsNull(): Boolean = getABValue() == null

    /**
     * The range holds 100001 numbers, 50001 of them even, so A is drawn with probability
     * 50001/100001.
     */
    fun getNewABValue(): String = if ((0..100000).random() % 2 == 0) {
        Logs.d(TAG, "getNewABValue --> $USER_AB_VALUE_A")
        USER_AB_VALUE_A
    } else {
        Logs.d(TAG, "getNewABValue --> $USER_AB_VALUE_B")
        USER_AB_VALUE_B
    }

    fun saveABValue(abValue: String) {
        Logs.d(TAG, "saveABValue --> $abValue")
        PreferenceManager.getInstance(AppContext.context)
            .putString(USER_AB_VALUE, abValue)
    }

    fun getABValue(): String? {
        val value =
            PreferenceManager.getInstance(AppContext.context).getString(USER_AB_VALUE)
        Logs.d(TAG, "getABValue --> $value")
        return value
    }
}
