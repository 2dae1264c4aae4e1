package com.obnelor.reflog.widgets.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Shows a DialogStyle. The positive button runs onPositive, the negative button onNegative;
 * cancelling (back, outside tap) runs neither.
 */
object DialogHelper {

    @JvmStatic
    @JvmOverloads
    fun show(context: Context, style: DialogStyle, onPositive: () -> Unit, onNegative: () -> Unit = {}): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setCancelable(style.cancelable)
            .setPositiveButton(style.positive) { _, _ -> onPositive() }
        if (style.title != 0) builder.setTitle(style.title)
        if (style.message != 0) builder.setMessage(style.message)
        if (style.negative != 0) builder.setNegativeButton(style.negative) { _, _ -> onNegative() }
        return builder.show()
    }

    @JvmStatic
    @JvmOverloads
    fun showDialog(context: Context, style: DialogStyle, onPositive: () -> Unit, onNegative: () -> Unit = {}): AlertDialog =
        show(context, style, onPositive, onNegative)

    @JvmStatic
    fun showConfirmation(context: Context, style: DialogStyle, onPositive: () -> Unit): AlertDialog =
        show(context, style, onPositive)

    /**
     * Can't be dismissed without choosing the positive button.
     */
    @JvmStatic
    fun showForcedDialog(context: Context, style: DialogStyle, onPositive: () -> Unit): AlertDialog {
        val dialog = show(context, DialogStyle(style.title, style.message, style.positive, 0, cancelable = false), onPositive)
        return dialog
    }

    /**
     * True when the positive button was chosen; false for the negative one or a cancel.
     */
    suspend fun confirm(context: Context, style: DialogStyle): Boolean =
        suspendCancellableCoroutine { continuation ->
            var answered = false
            fun answer(value: Boolean) {
                if (!answered) {
                    answered = true
                    continuation.resume(value)
                }
            }
            val dialog = show(context, style, { answer(true) }, { answer(false) })
            dialog.setOnDismissListener { answer(false) }
            continuation.invokeOnCancellation { dialog.dismiss() }
        }
}

fun Context.showAlert(style: DialogStyle, onPositive: () -> Unit): AlertDialog =
    DialogHelper.show(this, style, onPositive)
