/*
 * Shows the days of the month chosen for a monthly reminder, and opens DaysOfMonthPicker when
 * either row is tapped. update must run before taps have any effect, because days stays null until
 * then. Picked days go out through onSelected and are not kept here. The caller feeds them back
 * via update, which also decides visibility and the warning about days past the 28th.
 */
package com.obnelor.reflog.features.reminders.repeat

import android.content.Context
import android.view.View
import android.widget.TextView
import app.ui.util.fadeOut
import app.ui.util.show
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.reminders.picker.DaysOfMonthPicker
import com.xiayihui.tools.R

class MonthDaysView(
        private val context: Context,
        root: View,
        private val warnLongMonths: Boolean,
        onSelected: (Set<Int>) -> Unit
) {

    private val headerView: TextView = root.findViewById(R.id.select_date_header)
    private val contentView: TextView = root.findViewById(R.id.select_date_content)
    private val endInfoView: TextView = root.findViewById(R.id.end_date_info)

    private var days: Set<Int>? = null

    init {
        val onClick: (View) -> Unit = {
            val selectedDays = days

            if (selectedDays != null) {
                // The picker starts from the set last passed to update.
                DaysOfMonthPicker(context, selectedDays, onSelected).show()
            }
        }

        headerView.setOnClickListener(onClick)
        contentView.setOnClickListener(onClick)
    }

    fun update(mode: RepeatMode, daysOfMonth: Set<Int>) {
        this.days = daysOfMonth

        // Both rows are visible only for MONTHLY and hidden for every other mode.
        headerView.show(mode == RepeatMode.MONTHLY)
        contentView.show(mode == RepeatMode.MONTHLY)

        if (mode == RepeatMode.MONTHLY) {
            // An empty set shows a fixed string. Otherwise the numbers are joined in set order,
            // e.g. {5, 31} gives "5, 31".
            contentView.text = if (daysOfMonth.isEmpty()) {
                context.getString(R.string.reminder_num_days_selected_0)
            } else daysOfMonth.toList().joinToString(", ")
        }

        // days after the 28th don't exist in every month
        endInfoView.show(warnLongMonths && mode == RepeatMode.MONTHLY && daysOfMonth.any { it > 28 })
    }

    /**
     * Only the header fades. The content and warning views keep their current visibility.
     */
    fun hide() {
        headerView.fadeOut()
    }
}
