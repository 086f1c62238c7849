/*
 * Checks which settings page a SYSTEM_ALERT_WINDOW request opens, by device maker and Android
 * version. Each test installs a FloatWindowPortImp through makePorts before calling access.
 * Between requests, Build.MANUFACTURER, Build.VERSION.SDK_INT and a system property are swapped by
 * reflection. The started intent is then read from the activity's shadow. The AppOps shadow
 * answers the three-argument checkOp from checkOpNoThrow, so the mode given to setMode is what the
 * port sees; results come back through receiveResult.
 */
package v3.arch.permissions

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.os.Build
import android.os.Looper
import android.os.Process
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import arch.talent.permissions.getPhoneType
import com.weather.widget.briefing.LaunchApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppOpsManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.util.ReflectionHelpers

// instrumentedPackages gives this class a sandbox of its own: the client freezes its ports on
// first use, which another test may already have made.
@RunWith(LaunchApp.Runner::class)
@Config(
    shadows = [FloatWindowPortTest.AppOps::class],
    instrumentedPackages = ["v3.arch.permissions"]
)
class FloatWindowPortTest {

    /** The hidden checkOp(int, int, String), reached by reflection, answers the mode the test set. */
    @Implements(AppOpsManager::class)
    class AppOps : ShadowAppOpsManager() {
        @Implementation
        fun checkOp(op: Int, uid: Int, packageName: String?): Int = checkOpNoThrow(op, uid, packageName)
    }

    @Test
    fun registeredPortOpensTheOverlayPageForTheDevice() {
        makePorts { newPort(FloatWindowPortImp()) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val shadow = shadowOf(activity)

        // Meizu checks AppOps and has its own page, even on Android 6.0 and later.
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Meizu")
        // MODE_IGNORED leaves the overlay op not allowed, so the request has to send the user to a
        // settings page.
        shadowOf(activity.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), activity.packageName, AppOpsManager.MODE_IGNORED
        )
        activity.access(Manifest.permission.SYSTEM_ALERT_WINDOW).request()
        shadowOf(Looper.getMainLooper()).idle()
        // The page is started for a result, which is how the outcome comes back to the request.
        val meizu = shadow.nextStartedActivityForResult
        assertEquals("com.meizu.safe.security.SHOW_APPSEC", meizu.intent.action)
        assertEquals(activity.packageName, meizu.intent.getStringExtra("packageName"))
        // The page is answered as cancelled before the next maker is tried.
        shadow.receiveResult(meizu.intent, Activity.RESULT_CANCELED, null)

        // A maker with no page of its own, on SDK 35, gets the platform overlay settings page.
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Google")
        activity.access(Manifest.permission.SYSTEM_ALERT_WINDOW).request()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.nextStartedActivityForResult.intent.action)

        // a QiKU phone is told apart (its page is the one used below Android 6.0)
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "QiKU")
        // getPhoneType reads the MANUFACTURER set just above.
        assertEquals(4, getPhoneType())
    }

    @Test
    fun belowAndroid6MiuiAnswersTheRequestAndAMakerWithoutAPageGetsAppDetails() {
        makePorts { newPort(FloatWindowPortImp()) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val shadow = shadowOf(activity)
        shadowOf(activity.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), activity.packageName, AppOpsManager.MODE_IGNORED
        )
        // Set by onFinished, so it shows how the request ended once the page returns.
        var result: PermissionResult? = null
        // Robolectric delivers results through SDK 35's methods, so only the request runs as API 22
        fun requestAsApi22(maker: String) {
            ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", maker)
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 22)
            activity.access(Manifest.permission.SYSTEM_ALERT_WINDOW) { onFinished { result = it } }
            shadowOf(Looper.getMainLooper()).idle()
            // Put back before receiveResult runs below.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        // A non-empty value for this property goes with the first maker; it is emptied before the
        // second one.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V7")
        requestAsApi22("Xiaomi")
        val miui = shadow.nextStartedActivityForResult
        assertEquals("com.miui.permcenter.permissions.AppPermissionsEditorActivity", miui.intent.component!!.className)
        // canDrawOverlays is already true when the page returns, so the recheck ends in GRANTED.
        ShadowSettings.setCanDrawOverlays(true)
        shadow.receiveResult(miui.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PermissionResult.GRANTED, result)

        ShadowSystemProperties.override("ro.miui.ui.version.name", "")
        requestAsApi22("vivo")
        // With no page of its own, this maker's request falls back to the app details settings
        // screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.nextStartedActivityForResult.intent.action)
    }
}
