/*
 * Shows a multi-choice dialog of days 1 to 31 and, on OK, passes the checked days to the callback
 * as a sorted set. Cancel calls nothing.
 */
package com.obnelor.reflog.features.reminders.picker

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.xiayihui.tools.R

/**
 * Dialog to choose days of the month (1 to 31). The chosen days are reported on confirm, sorted.
 */
class DaysOfMonthPicker(
    private val context: Context,
    selectedDays: Set<Int>,
    private val onSelected: (Set<Int>) -> Unit
) {
    /**
     * Index i holds day i+1, so day 31 is index 30, and values outside 1..31 in selectedDays are
     * ignored. The dialog writes ticks straight into this array, which lives as long as the
     * picker, so ticks made before a cancel still show on the next show().
     */
    private val checked = BooleanArray(31) { (it + 1) in selectedDays }

    fun show() {
        val labels = Array(31) { (it + 1).toString() }
        AlertDialog.Builder(context)
            .setTitle(R.string.reminder_select_days_title)
            .setMultiChoiceItems(labels, checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                onSelected(checked.indices.filter { checked[it] }.map { it + 1 }.toSortedSet())
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
