/*
 * Shows date selection three ways: a Material single-date picker and a Material range picker, both
 * shown through a fragment's child fragment manager, and a platform DatePickerDialog that can
 * carry an extra neutral button. The Material paths turn LocalDate inputs into UTC epoch
 * milliseconds and turn the picked milliseconds back into a LocalDate in the same zone before
 * calling the caller's callback. Nothing is kept between calls, and every show builds a new
 * picker.
 */
package com.obnelor.reflog.widgets.pickers

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.Fragment
import com.obnelor.reflog.datetime.getWeekStart
import com.obnelor.reflog.datetime.timestampToLocalDate
import com.obnelor.reflog.features.settings.themes.dialogTheme
import com.obnelor.reflog.features.timeline.toEpochSeconds
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

object DatePickerHelper {
    /**
     * The platform picker counts months from 0, so March goes in as 2 and comes back as 3 before
     * the +1. The listener reaches the dialog through the nullable var, which is why the var is
     * declared before it is assigned.
     */
    private fun createDialog(context: Context, date: LocalDate, minDate: LocalDate?, selected: (LocalDate) -> Unit): DatePickerDialog {
        var dialog: DatePickerDialog? = null
        dialog = DatePickerDialog(
            context,
            context.dialogTheme(),
            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                dialog?.dismiss()
                dialog = null

                selected(LocalDate.of(year, month + 1, day))
            },
            date.year,
            date.monthValue - 1,
            date.dayOfMonth
        )

        if (minDate != null) {
            // The value is scaled by 1000 to the milliseconds that minDate takes; without minDate
            // no lower bound is set.
            dialog?.datePicker?.minDate = (minDate.toEpochSeconds() * 1000)
        }

        // Maps the week-start value to Calendar day numbers: a value of 7 becomes 1, and a value
        // of 1 becomes 2.
        dialog!!.datePicker.firstDayOfWeek = (context.getWeekStart().value % 7) + 1
        return dialog!!
    }

    private fun createSingleDatePicker(date: LocalDate, minDate: LocalDate?, selected: (LocalDate) -> Unit): MaterialDatePicker<Long> {
        // Material pickers hold selections as UTC midnight milliseconds, so every conversion in
        // and out uses UTC to keep the day from shifting.
        val zoneId = ZoneId.of("UTC")

        val constraints =
            CalendarConstraints.Builder().apply {
                // The calendar can be browsed two years on either side of the initial date; with
                // minDate, the validator also disables days before it.
                setEnd(date.plusYears(2).toEpochSeconds(zoneId) * 1000)
                setStart(date.minusYears(2).toEpochSeconds(zoneId) * 1000)

                if (minDate != null) {
                    setValidator(DateValidatorPointForward.from(minDate.toEpochSeconds(zoneId) * 1000))
                }
            }.build()

        val datePicker = MaterialDatePicker.Builder.datePicker().apply {
            setCalendarConstraints(constraints)
            setSelection(date.toEpochSeconds(zoneId) * 1000)
            setTheme(R.style.MaterialDatePickerTheme)
            setTitleText("")
        }.build()

        datePicker.addOnPositiveButtonClickListener {
            selected(timestampToLocalDate(it/1000, zoneId))
        }

        return datePicker
    }

    fun showDatePicker(fragment: Fragment, date: LocalDate, minDate: LocalDate? = null, selected: (LocalDate) -> Unit) {
        val fm = fragment.childFragmentManager
        createSingleDatePicker(date, minDate, selected).show(fm, "date_picker")
    }

    fun showDateRangePicker(fragment: Fragment, range: Pair<LocalDate, LocalDate>, limits: Pair<LocalDate, LocalDate>, onSelected: (Pair<LocalDate, LocalDate>) -> Unit) {
        val zoneId = ZoneId.of("UTC")
        val startMillis = limits.first.toEpochSeconds(zoneId) * 1000
        // The end bound is the day after limits.second, so under DateRangeValidator's strict
        // comparison the midnight of limits.second still falls below endMillis and stays
        // selectable.
        val endMillis = limits.second.plusDays(1).toEpochSeconds(zoneId) * 1000

        val constraints =
            CalendarConstraints.Builder().apply {
                setStart(startMillis)
                setEnd(endMillis)
                setValidator(DateRangeValidator(startMillis, endMillis))
            }.build()

        val picker = MaterialDatePicker.Builder.dateRangePicker().apply {
            setCalendarConstraints(constraints)
            setSelection(androidx.core.util.Pair(
                    range.first.toEpochSeconds(zoneId) * 1000,
                    range.second.toEpochSeconds(zoneId) * 1000
            ))

            setTheme(R.style.MaterialDatePickerFullScreenTheme)

            setTitleText("")
        }.build()

        picker.addOnPositiveButtonClickListener {
            val first = it.first
            val second = it.second
            // The range picker can report an unset end; onSelected runs only when both ends are
            // set, and otherwise the confirmation is dropped.
            val start = if (first == null) null else timestampToLocalDate(first / 1000, zoneId)
            val end = if (second == null) null else timestampToLocalDate(second / 1000, zoneId)
            if (start != null && end != null) {
                onSelected(start to end)
            }
        }

        picker.show(fragment.childFragmentManager, "date_range")
    }

    fun showDatePickerWithExtraButton(context: Context, date: LocalDate, minDate: LocalDate?, extraCta: String, onExtraCta: (DatePickerDialog) -> Unit, selected: (LocalDate) -> Unit) {
        val dialog = createDialog(context, date, minDate, selected)
        // The neutral button passes the dialog itself to onExtraCta so the caller can act on it.
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, extraCta, DialogInterface.OnClickListener { _, which ->
            if (which == AlertDialog.BUTTON_NEUTRAL) {
                onExtraCta(dialog)
            }
        })
        dialog.show()
    }
}
