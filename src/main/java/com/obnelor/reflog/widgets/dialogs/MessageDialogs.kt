package com.obnelor.reflog.widgets.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.ui.util.UiText
import app.ui.util.textToString
import com.xiayihui.tools.R

/**
 * A message with a single OK button; onDismiss runs however the dialog is closed.
 */
object MessageDialogs {
    @JvmStatic
    fun show(context: Context, message: UiText, onDismiss: () -> Unit): AlertDialog {
        return AlertDialog.Builder(context)
            .setMessage(message.textToString(context))
            .setPositiveButton(R.string.ui_dialog_ok, null)
            .setOnDismissListener { onDismiss() }
            .show()
    }
}
