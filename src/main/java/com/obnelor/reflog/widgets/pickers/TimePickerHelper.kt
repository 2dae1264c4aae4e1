/*
 * Shows a themed time picker dialog that starts at a given LocalTime and reports the chosen hour
 * and minute through a callback. Both entry points go through createDialog, which wires a listener
 * that dismisses the dialog before calling back. The second entry point also adds a neutral button
 * whose listener hands the dialog itself to the caller.
 */
package com.obnelor.reflog.widgets.pickers

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.TimePicker
import com.obnelor.reflog.features.settings.themes.ThemeUtils
import com.obnelor.reflog.features.timeline.TimelineUtils
import org.threeten.bp.LocalTime
import kotlin.jvm.internal.Ref

object TimePickerHelper {
    /**
     * Builds the dialog shared by both public entry points; the time supplies the picker's
     * starting hour and minute.
     */
    private fun createDialog(context: Context, time: LocalTime, selected: (Int, Int) -> Unit): TimePickerDialog {
        // Holds the dialog so the time listener can dismiss it
        val dialogRef = Ref.ObjectRef<TimePickerDialog>()
        // The listener is built before the dialog exists, so it gets the still-empty holder rather
        // than the dialog.
        val dialog = TimePickerDialog(
                context,
                ThemeUtils.dialogThemeRes(context),
                TimeSetListener(dialogRef, selected),
                time.hour,
                time.minute,
                TimelineUtils.is24HourFormat(context)
        )

        // This must be filled before the dialog is shown, or onTimeSet would find the holder empty
        // and skip the dismiss.
        dialogRef.element = dialog
        return dialog
    }

    fun showTimePicker(context: Context, time: LocalTime, selected: (Int, Int) -> Unit) {
        val dialog = createDialog(context, time, selected)
        dialog.show()
    }

    fun showTimePickerWithButton(context: Context, time: LocalTime, extraCta: String, onExtraCta: (TimePickerDialog) -> Unit, selected: (Int, Int) -> Unit) {
        val dialog = createDialog(context, time, selected)
        dialog.setButton(TimePickerDialog.BUTTON_NEUTRAL, extraCta, ExtraButtonListener(onExtraCta, dialog))
        dialog.show()
    }

    private class TimeSetListener(private val holder: Ref.ObjectRef<TimePickerDialog>, private val selected: (Int, Int) -> Unit): TimePickerDialog.OnTimeSetListener {
        override fun onTimeSet(picker: TimePicker, hour: Int, minute: Int) {
            holder.element?.dismiss()
            selected(hour, minute)
        }
    }

    private class ExtraButtonListener(private val onExtraCta: (TimePickerDialog) -> Unit, private val dialog: TimePickerDialog): DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            // Only the neutral button triggers onExtraCta, even if this listener were attached to
            // other buttons.
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                onExtraCta(dialog)
            }
        }
    }
}
