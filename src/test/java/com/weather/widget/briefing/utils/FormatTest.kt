/*
 * Checks two helpers: a Date printed as year-month-day, with null printing as null, and a Double
 * kept to one decimal place.
 */
package com.weather.widget.briefing.utils

import com.weather.widget.briefing.LaunchApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import java.util.Calendar

@RunWith(LaunchApp.Runner::class)
class FormatTest {

    @Test
    fun formatsDatesAndRoundsToOnePoint() {
        // 23:59 puts the time at the very end of the day, and only the date part may appear.
        val date = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 7, 23, 59) }.time
        assertEquals("2024-03-07", date.formatByYMD())
        assertNull(null.formatByYMD())
        // 2.25 is exact in binary, and it gives 2.2, so the halfway case is not rounded up.
        assertEquals(2.2, 2.25.keepOnePoint(), 0.0)
    }
}
