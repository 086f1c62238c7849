/*
 * Launches the splash screen and hosts one of two fragments in its container, chosen by a stored
 * first-open flag. If the flag is true, or the preference manager is null, it shows
 * FirstOpenFragment; otherwise it shows NormalOpenFragment. It reuses a fragment found by its tag,
 * shows it if it is already added and adds it otherwise. The transaction is committed only when
 * isSafeToCommitTransactions allows it.
 */
package com.weather.widget.briefing.ui.flashing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.weather.widget.briefing.R
import com.weather.widget.briefing.ui.base.BaseActivity
import com.weather.widget.briefing.utils.PreferenceManager
import com.weather.widget.briefing.utils.StatusUtil

class FlashingActivity : BaseActivity() {
    companion object {

        fun newIntent(context: Context): Intent {
            val intent = Intent(context, FlashingActivity::class.java)
            // Starting an activity from a non-activity context on Android requires
            // FLAG_ACTIVITY_NEW_TASK, so this intent can be started from any Context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusUtil.setFullScreenWithStatus(this)
        setContentView(R.layout.activity_flashing)
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        if (isFirstOpen()) {
            // 第一次打开APP，需展示首次打开的样式
            var firstOpenFragment = fm.findFragmentByTag(FirstOpenFragment.FRAGMENT_TAG) as FirstOpenFragment?
            if (firstOpenFragment == null) {
                // newInstance also searches the manager by tag, so after the lookup above fails it
                // builds a new fragment.
                firstOpenFragment = FirstOpenFragment.newInstance(fm)
            }
            // After the activity is recreated, the fragment manager restores the fragment as
            // already added; showing it instead of adding again avoids a second copy under the
            // same tag.
            if (firstOpenFragment.isAdded) {
                transaction.show(firstOpenFragment)
            } else {
                transaction.add(R.id.flashing_fl_container, firstOpenFragment, FirstOpenFragment.FRAGMENT_TAG)
            }
        } else {
            // 不是第一次打开，需展示普通打开的样式
            var normalOpenFragment = fm.findFragmentByTag(NormalOpenFragment.FRAGMENT_TAG) as NormalOpenFragment?
            if (normalOpenFragment == null) {
                normalOpenFragment = NormalOpenFragment.newInstance(fm)
            }
            if (normalOpenFragment.isAdded) {
                transaction.show(normalOpenFragment)
            } else {
                transaction.add(R.id.flashing_fl_container, normalOpenFragment, NormalOpenFragment.FRAGMENT_TAG)
            }
        }
        // When commits are not safe, the transaction is dropped and the container stays empty for
        // this onCreate.
        if (this.isSafeToCommitTransactions) {
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * 是否第一次打开APP
     */
    private fun isFirstOpen(): Boolean {
        // A missing key or a null preference manager counts as a first open.
        return PreferenceManager.getInstance(this)?.getBoolean(FirstOpenFragment.FIRST_OPEN, true) ?: true
    }

}
