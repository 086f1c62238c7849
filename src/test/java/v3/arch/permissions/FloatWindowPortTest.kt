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
        shadowOf(activity.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), activity.packageName, AppOpsManager.MODE_IGNORED
        )
        activity.access(Manifest.permission.SYSTEM_ALERT_WINDOW).request()
        shadowOf(Looper.getMainLooper()).idle()
        val meizu = shadow.nextStartedActivityForResult
        assertEquals("com.meizu.safe.security.SHOW_APPSEC", meizu.intent.action)
        assertEquals(activity.packageName, meizu.intent.getStringExtra("packageName"))
        shadow.receiveResult(meizu.intent, Activity.RESULT_CANCELED, null)

        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "Google")
        activity.access(Manifest.permission.SYSTEM_ALERT_WINDOW).request()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.nextStartedActivityForResult.intent.action)

        // a QiKU phone is told apart (its page is the one used below Android 6.0)
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "QiKU")
        assertEquals(4, getPhoneType())
    }
}
