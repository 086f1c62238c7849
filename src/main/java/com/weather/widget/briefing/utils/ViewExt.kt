/*
 * Holds small view and window helpers shared across screens: unit conversion from the system
 * display metrics, toasts, keyboard hiding, status bar setup, opening links in a browser, and
 * building agreement text whose links run callbacks. getDp and getSp underlie the Float.dp
 * property, and createRightsText and createRefuseText share linkText and clickSpan, so every
 * agreement text has the same two links in the same order.
 */
package com.weather.widget.briefing.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * dp and sp are converted with the system display metrics, so no context is needed.
 */
fun getDp(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().displayMetrics)

/**
 * Uses the system font scale as well as density, so at density 2 and font scale 1.15 a value of
 * 10f becomes 23f.
 */
fun getSp(value: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, Resources.getSystem().displayMetrics)

val Float.dp: Float
    @JvmName("floatDp") get() = getDp(this)

fun showToast(context: Context, @StringRes resId: Int) {
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}

fun hideKeyboard(activity: Activity) {
    // Falls back to the decor view when nothing has focus, so a window token is still available to
    // hide the keyboard.
    val view = activity.currentFocus ?: activity.window.decorView
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

object StatusUtil {
    /**
     * Lays the content out under a transparent status bar; views pad themselves by
     * [getStatusBarHeight].
     */
    fun setFullScreenWithStatus(activity: Activity) {
        val window = activity.window
        // Translucent status must be cleared and bar backgrounds drawn by the window, otherwise
        // statusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // LAYOUT_FULLSCREEN places the content under the status bar; LAYOUT_STABLE keeps the
        // reported insets fixed as bars change.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    fun setUseStatusBarColor(activity: Activity, color: Int) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
    }

    fun getStatusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is absent, which yields a height of 0 instead
        // of an exception.
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}

object AppUrl {
    /**
     * Opens the url in the browser; a context that is not an Activity needs a new task.
     */
    fun openUrl(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Starting an activity from a context that is not an Activity throws unless the intent
        // asks for a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

/**
 * Agreement text with two links; [isStart] gives the first-open wording (tapping Start agrees).
 */
fun Context.createRightsText(onPrivacy: () -> Unit, onTerms: () -> Unit, isStart: Boolean): CharSequence =
    linkText(if (isStart) "By tapping Start you agree to our " else "Read our ", onPrivacy, onTerms)

/**
 * Non-extension form that always gives the non-start wording.
 */
fun createRightsText(context: Context, onPrivacy: () -> Unit, onTerms: () -> Unit): CharSequence =
    context.createRightsText(onPrivacy, onTerms, false)

/**
 * Shown after the user refused data collection; the two links stay available.
 */
fun Context.createRefuseText(onPrivacy: () -> Unit, onTerms: () -> Unit): CharSequence =
    linkText("You declined data collection. You can still read our ", onPrivacy, onTerms)

private fun linkText(prefix: String, onPrivacy: () -> Unit, onTerms: () -> Unit): CharSequence =
    SpannableStringBuilder(prefix)
        .append("Privacy Policy", clickSpan(onPrivacy), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        .append(" and ")
        .append("Terms of Use", clickSpan(onTerms), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        .append(".")

/**
 * Each call makes a new span whose tap runs only the lambda given for that link.
 */
private fun clickSpan(onClick: () -> Unit) = object : ClickableSpan() {
    override fun onClick(widget: View) = onClick()
}
