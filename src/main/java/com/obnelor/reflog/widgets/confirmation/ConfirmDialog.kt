package com.obnelor.reflog.widgets.confirmation

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.ui.util.UiText
import app.ui.util.textToString

/**
 * A confirmation whose message is made of paragraphs. The callback gets true for the positive
 * button, false for the negative one or a cancel.
 */
class ConfirmDialog(private val context: Context, private val callback: (Boolean) -> Unit) {

    fun show(title: UiText, message: List<UiText>, positive: UiText, negative: UiText): AlertDialog {
        var answered = false
        return AlertDialog.Builder(context)
            .setTitle(title.textToString(context))
            .setMessage(message.joinToString("\n\n") { it.textToString(context) })
            .setPositiveButton(positive.textToString(context)) { _, _ -> answered = true; callback(true) }
            .setNegativeButton(negative.textToString(context)) { _, _ -> answered = true; callback(false) }
            .setOnDismissListener { if (!answered) callback(false) }
            .show()
    }
}
