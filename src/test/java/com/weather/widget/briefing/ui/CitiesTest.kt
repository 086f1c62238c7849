/*
 * Drives the city search screen and the current-city dialog on the main screen under Robolectric,
 * and checks the views against the cities the shared weather store holds. Searching goes through
 * SearchCityActivity directly. Switching and deleting open MainActivity through the ScreensTest
 * helpers, and the test reads stored rows with weather { } before and after each tap. pumpUntil
 * runs the main looper until a view condition holds, so each assertion that follows a tap waits on
 * it first.
 */
package com.weather.widget.briefing.ui

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.weather.widget.briefing.LaunchApp
import com.weather.widget.briefing.R
import com.weather.widget.briefing.ui.AppRun.pumpUntil
import com.weather.widget.briefing.ui.AppRun.weather
import com.weather.widget.briefing.ui.ScreensTest.Companion.closeMain
import com.weather.widget.briefing.ui.ScreensTest.Companion.newYork
import com.weather.widget.briefing.ui.ScreensTest.Companion.openMain
import com.weather.widget.briefing.ui.ScreensTest.Companion.text
import com.weather.widget.briefing.ui.search.SearchCityActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Searching, adding, switching and deleting cities from the app's screens, the stand-in server behind. */
@RunWith(LaunchApp.Runner::class)
class CitiesTest {

    /**
     * Runs after every test, including the search tests that open no MainActivity; closeMain then
     * finds nothing to close.
     */
    @After
    fun close() = closeMain()

    /**
     * Creates and resumes a SearchCityActivity, types the keyword and fires the IME search action,
     * so the same editor-action path a keyboard's search key triggers runs. Results are not ready
     * on return; callers wait for them with pumpUntil.
     */
    private fun search(keyword: String): SearchCityActivity {
        val search = Robolectric.setupActivity(SearchCityActivity::class.java)
        val field = search.findViewById<EditText>(R.id.searchEt)
        field.setText(keyword)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return search
    }

    @Test
    fun searchesAndAddsACity() {
        val search = search("sing")
        val list = search.findViewById<RecyclerView>(R.id.searchRecycler)
        pumpUntil { list.childCount > 0 }
        // The latest dialog is the one the search raised while loading; once rows are listed it
        // has to be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Singapore, Singapore", list.getChildAt(0).text(R.id.showAddressTv))
        // Tapping a result adds the city and finishes the screen with RESULT_OK.
        list.getChildAt(0).performClick()
        pumpUntil { search.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        // single fails if Singapore was stored zero times or twice, so a duplicate add fails here
        // too; the hourly check shows the add fetched weather and not just the location.
        val added = weather { getAllCityWeather() }.single { it.geoLocation!!.cityName == "Singapore" }
        assertTrue(added.weatherData!!.hourForecast.isNotEmpty())
    }

    @Test
    fun emptyKeywordLeavesNoLoadingDialog() {
        // A keyword of spaces only. After the looper idles, either no dialog was ever created
        // (null) or the latest one is not showing; the ?. and != true accept both.
        search("   ")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }

    @Test
    fun editCitiesSwitchesAndDeletes() {
        val ny = newYork()
        // earlier test classes leave their cities stored: keep the list to the two rows used here
        weather { getAllCityWeather().filter { it.cityId != ny.cityId }.forEach { deleteCityWeather(it) } }
        // Reykjavik is stored straight through the store, not the search screen, so the dialog
        // lists exactly New York and Reykjavik.
        weather { addCityWeather(searchCity("Reykjavik").single()) }
        val main = openMain(ny)

        val bar = main.findViewById<View>(R.id.homeActionBar)
        // Each call reopens the city dialog by tapping the current city name and returns its rows
        // once more than one is laid out. Rows from an earlier call belong to an older dialog, so
        // they are fetched again on every call rather than kept.
        fun rows(): List<View> {
            bar.findViewById<View>(R.id.curCityTv).performClick()
            val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.citiesRv)
            pumpUntil { list.childCount > 1 }
            return (0 until list.childCount).map { list.getChildAt(it) }
        }
        // Matches by prefix because the address line can carry more than the city name, as
        // "Singapore, Singapore" shows in the search test.
        fun row(name: String) = rows().single { it.text(R.id.showAddressTv).startsWith(name) }

        // The row of the city currently shown has its remove icon gone.
        assertEquals(View.GONE, row("New York").findViewById<View>(R.id.removeIv).visibility)
        row("Reykjavik").performClick()
        pumpUntil { bar.text(R.id.curCityTv) == "Reykjavik" }
        // Picking a row switches the action bar title and dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // The stored id is read before the delete so that its absence can be checked afterwards.
        val reykjavik = weather { getAllCityWeather() }.single { it.geoLocation!!.cityName == "Reykjavik" }
        // Reykjavik is the shown city at this point; deleting it moves the main screen back to New
        // York and removes the row from the store.
        row("Reykjavik").findViewById<View>(R.id.removeIv).performClick()
        pumpUntil { bar.text(R.id.curCityTv) == "New York" }
        assertNull(weather { getCityWeatherById(reykjavik.cityId) })
    }
}
