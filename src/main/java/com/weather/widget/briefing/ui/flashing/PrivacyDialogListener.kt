/*
 * Rewrites the first-open agreement text when the privacy dialog closes, linking it back to the
 * fragment's privacy and terms handlers. Level 2 with status 1 sets the refuse wording, and status
 * 2 sets the rights wording with its flag true; other pairs and onShow change nothing.
 */
package com.weather.widget.briefing.ui.flashing

import androidx.appcompat.widget.AppCompatTextView
import com.renrafen.lib.statistical.privacy.PrivacyManager
import com.weather.widget.briefing.R
import com.weather.widget.briefing.utils.createRefuseText
import com.weather.widget.briefing.utils.createRightsText

class PrivacyDialogListener(private val fragment: FirstOpenFragment) :
    PrivacyManager.IPrivacyDialogListener {
    override fun onShow() {
    }

    override fun onDismissed(level: Int, status: Int) {
        if (level == 2 && status == 1) {
            // A detached fragment is skipped, since requireContext would throw then.
            if (fragment.context != null) {
                fragment.requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_agreement)
                    .text = fragment.requireContext().createRefuseText({ fragment.onPrivacyClick() }) {
                    fragment.onTermsClick()
                }
            }
        } else if (level == 2 && status == 2) {
            if (fragment.context != null) {
                fragment.requireView().findViewById<AppCompatTextView>(R.id.flashing_tv_agreement)
                    .text = fragment.requireContext().createRightsText({ fragment.onPrivacyClick() }, { fragment.onTermsClick() }, true)
            }
        }

    }
}
