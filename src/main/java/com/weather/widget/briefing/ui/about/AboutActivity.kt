/*
 * Builds the about screen. The back icon finishes the activity, the version label is filled in,
 * and the agreement tip becomes clickable text whose privacy and terms handlers open pages through
 * AppUrl. The status bar color is set on each resume from the skin resources.
 */
package com.weather.widget.briefing.ui.about

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.ImageView
import android.widget.TextView
import com.weather.widget.briefing.R
import com.weather.widget.briefing.ui.base.BaseActivity
import com.weather.widget.briefing.utils.AppUrl
import com.weather.widget.briefing.utils.StatusUtil
import com.weather.widget.briefing.utils.createRightsText
import skin.support.content.res.SkinCompatResources

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<ImageView>(R.id.about_iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.about_tv_version_name).text = "V 1.0.13"

        findViewById<TextView>(R.id.about_tv_agreement_tip).text = createRightsText(this, { onPrivacyClick() }, { onTermsClick() })
        // Without LinkMovementMethod, the clickable spans built by createRightsText would show but
        // ignore taps, so neither handler would run.
        findViewById<TextView>(R.id.about_tv_agreement_tip).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun onTermsClick() {
        AppUrl.openUrl(this, "https://app-legal.example/terms-of-service")
    }

    private fun onPrivacyClick() {
        AppUrl.openUrl(this, "https://app-legal.example/privacy-policy")
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the color is read again from SkinCompatResources each time
        // the screen comes to the front.
        StatusUtil.setUseStatusBarColor(this, SkinCompatResources.getColor(this, R.color.setting_bar_start_color))
    }
}
