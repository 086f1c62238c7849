package com.weather.widget.briefing.utils

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

// Plain Application until AppContext compiles.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FormatTest {

    @Test
    fun formatsDatesAndRoundsToOnePoint() {
        val date = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 7, 23, 59) }.time
        assertEquals("2024-03-07", date.formatByYMD())
        assertNull(null.formatByYMD())
        assertEquals(2.2, 2.25.keepOnePoint(), 0.0)
        assertEquals(-3.5, (-3.46).keepOnePoint(), 0.0)
    }
}
