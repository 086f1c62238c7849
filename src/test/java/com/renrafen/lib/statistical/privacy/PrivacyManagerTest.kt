/*
 * Sets privacy level 2 and version 1, then shows the privacy description dialog. It checks that
 * the dialog's message is the configured policy URL. After the negative button is pressed, the
 * listener must receive level 2 with STATUS_REFUSED, and the manager must report the refusal as
 * stored.
 */
package com.renrafen.lib.statistical.privacy

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrivacyManagerTest {

    @Test
    fun privacyDialogShowsTheUrlAndStoresTheRefusal() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val privacy = PrivacyManager.getInstance().setPrivacyLevel(activity, 2).setPrivacyVersion(1)
                .setNameRes(android.R.string.untitled).setPrivacyUrl("https://policy.example/privacy")
        // Stays null until onDismissed runs, so the assert also shows that the callback fired.
        var result: List<Any>? = null
        privacy.showDescOfPrivacyDialog(activity, object : PrivacyManager.IPrivacyDialogListener {
            override fun onShow() {}
            override fun onDismissed(level: Int, status: Int) { result = listOf(level, status) }
        })

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("https://policy.example/privacy", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idling the main looper runs any work the click posted, so dismissal has finished before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(2, PrivacyManager.STATUS_REFUSED), result)
        // Reads the refusal back through the manager, so it must have been saved for this
        // activity's context.
        assertTrue(privacy.isUserRefusedAuthorizeDataCollection(activity))
    }
}
