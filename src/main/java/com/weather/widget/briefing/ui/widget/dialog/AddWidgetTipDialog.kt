package com.weather.widget.briefing.ui.widget.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.weather.widget.briefing.R

/**
 * Asks whether to add the weather widget to the home screen. The callbacks are not kept across
 * recreation, so the host sets them again before each show.
 */
class AddWidgetTipDialog : DialogFragment() {

    /**
     * No-op defaults, so a show without setCallback does nothing on either button.
     */
    private var onAdd: () -> Unit = {}
    private var onCancel: () -> Unit = {}

    fun setCallback(onAdd: () -> Unit, onCancel: () -> Unit) {
        this.onAdd = onAdd
        this.onCancel = onCancel
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Button taps dismiss rather than cancel, so the Cancel button reaches onCancel once,
        // through its click handler.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.app_name)
            .setMessage("Add the weather widget to your home screen?")
            .setPositiveButton("Add") { _, _ -> onAdd() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
            .create()
    }

    // Back on the dialog counts as declining.
    override fun onCancel(dialog: DialogInterface) {
        // super runs first, then the decline callback.
        super.onCancel(dialog)
        onCancel()
    }
}
