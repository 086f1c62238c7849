/*
 * Exercises the access extension and PermissionsDog with fine location under Robolectric. A
 * request is made on a fresh FragmentActivity and the looper is drained so the request reaches the
 * activity. answer then plays the system's reply back through the activity's result path, and
 * callbacks set in the access block record what arrived. The tests cover a grant, a permanent
 * denial with its notice, and a rationale dialog whose positive button asks again. They also cover
 * a context-only request that ends in ERROR without blocking the next one, and the probing checks
 * behind accessPermissionReal.
 */
package v3.arch.permissions

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import arch.talent.permissions.PermissionsDog
import com.weather.widget.briefing.LaunchApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(LaunchApp.Runner::class)
class AccessTest {

    private val fine = Manifest.permission.ACCESS_FINE_LOCATION
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume, so it can show dialogs and
     * receive results.
     */
    private fun activity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /** The system answers the last request the way Android delivers it to the activity. */
    private fun answer(activity: FragmentActivity, result: Int) {
        // The shadow keeps only the last request, so answer must follow the request it replies to.
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(fine), request.requestedPermissions)
        // The extras carry the names and results the way the permission dialog returns them, and
        // the request code must match for the reply to be routed.
        val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result))
        // This who-string makes the activity treat the result as a permission reply rather than an
        // ordinary activity result.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data)
        idle()
    }

    @Test
    fun accessReportsGrantedAndPermanentlyDenied() {
        val activity = activity()
        var granted: List<String>? = null
        activity.access(fine) { onGranted { _, perms, _ -> granted = perms } }
        // Drains the looper before answering, so the request has been recorded.
        idle()
        // Granted in the app's state as well, so a check made after the reply agrees with it.
        shadowOf(app).grantPermissions(fine)
        answer(activity, PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf(fine), granted)

        // Denied while the system shows no rationale: permanently denied, and the notice shows.
        shadowOf(app).denyPermissions(fine)
        var denied: Pair<List<String>, List<String>>? = null
        // onDenied receives the plain denied list and the permanently denied list; here the first
        // is empty and the second holds fine.
        activity.access(fine) { onDenied { _, deniedPerms, permanently -> denied = deniedPerms to permanently } }
        idle()
        answer(activity, PackageManager.PERMISSION_DENIED)
        assertEquals(emptyList<String>() to listOf(fine), denied)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun rationaleShowsWhenDueAndAcceptingAsksAgain() {
        val activity = activity()
        // With the rationale flag set, the request stops at a dialog before any system request.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(fine, true)
        var accepted = false
        activity.access(fine) { onRationaleAccepted { accepted = true } }
        idle()
        assertNull(shadowOf(activity).lastRequestedPermission)

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(accepted)
        assertArrayEquals(arrayOf(fine), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun hasPermissionsAnswersFromTheRealCheck() {
        // The answer comes from the app's current grants: false before granting and true after.
        assertFalse(PermissionsDog.hasPermissions(app, 0, fine))
        shadowOf(app).grantPermissions(fine)
        assertTrue(PermissionsDog.hasPermissions(app, 0, fine))
    }

    @Test
    fun aContextRequestWhoseHolderNeverStartsIsNotHandedToTheNextRequest() {
        var result: PermissionResult? = null
        // The application context has no activity to host the request. After five seconds of
        // looper time, it must finish with ERROR.
        app.access(fine) { onFinished { result = it } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(PermissionResult.ERROR, result)

        val activity = activity()
        // request() is called with no callbacks; the only check is that this activity's request
        // goes out intact after the earlier failed one.
        activity.access(fine).request()
        idle()
        assertArrayEquals(arrayOf(fine), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun realChecksSeeLocationWithProvidersOffAndNameTheProbeContactAsTheyDeleteIt() {
        shadowOf(app).grantPermissions(fine)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        // Location is switched off at the manager, yet the real check still reports the granted
        // fine permission.
        assertTrue(accessPermissionReal(app, fine))

        // The phone query gets an empty cursor with a single data1 column.
        val contacts = RoboCursor().apply { setColumnNames(listOf("data1")); setResults(arrayOf()) }
        shadowOf(app.contentResolver).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts)
        assertTrue(accessPermissionReal(app, Manifest.permission.WRITE_CONTACTS))
        // single() requires exactly one insert into the Data table.
        val name = shadowOf(app.contentResolver).insertStatements.single { it.uri == ContactsContract.Data.CONTENT_URI }
        assertEquals("PermissionsDog", name.contentValues.getAsString(StructuredName.DISPLAY_NAME))
    }
}
