/*
 * Builds an overdue label from a day count, choosing days, weeks or months by size and rounding
 * down.
 */
package com.obnelor.reflog.features.note.grouping

import android.content.Context
import com.xiayihui.tools.R

object OverdueText {
    fun overdueLabel(context: Context, diff: Int): String {
        return when {
            // Zero or negative counts give an empty label.
            diff <= 0 -> ""

            diff == 1 -> context.getString(R.string.x_overdue, context.getString(R.string.one_day))

            diff <= 15 -> context.getString(R.string.x_overdue, context.getString(R.string.generic_days, diff))

            // 20 days gives 20 / 7 = 2 weeks.
            diff <= 60 -> context.getString(R.string.x_overdue, context.getString(R.string.x_weeks, diff / 7))

            // 75 days gives 75 / 30 = 2 months.
            diff <= 365 -> context.getString(R.string.x_overdue, context.getString(R.string.x_months, diff / 30))

            else -> context.getString(R.string.x_overdue, context.getString(R.string.reminder_mode_year))
        }
    }
}
