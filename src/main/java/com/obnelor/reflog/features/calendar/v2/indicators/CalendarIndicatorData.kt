/*
 * Holds one day's note and task counts for the calendar and maps them to a theme attribute for
 * that day's indicator dot, depending on whether the day is past, today or future.
 */
package com.obnelor.reflog.features.calendar.v2.indicators

import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

data class CalendarIndicatorData(val date: LocalDate,
                                 val incomplete: Int,
                                 val completed: Int,
                                 val totalTasks: Int,
                                 val total: Int) {

    /**
     * Returns a theme attribute id, not a resolved color. Null means no indicator, which is what
     * today and any day without tasks get.
     */
    fun indicatorColor(): Int? {
        val today = LocalDate.now()
        return when {
            // days before today
            date < today -> {
                when {
                    // For a past day, any unfinished task wins. With incomplete=1 and totalTasks=3
                    // this gives colorError; with incomplete=0 and totalTasks=3 it falls to the
                    // next branch.
                    incomplete > 0 -> R.attr.colorError

                    totalTasks > 0 -> R.attr.secondaryColorOnPrimary

                    else -> null
                }
            }
            // days after today
            date != today -> {
                when {
                    // For a future day, the secondary color is used only when every task is done.
                    totalTasks > 0 && incomplete == 0 -> R.attr.secondaryColorOnPrimary

                    totalTasks > 0 -> R.attr.primaryTextColor

                    else -> null
                }
            }
            else -> null
        }
    }
}
