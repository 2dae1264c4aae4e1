/*
 * Maps a time bucket to its localized heading, with week and month counts derived from the
 * bucket's limit in days.
 */
package com.obnelor.reflog.features.note.grouping

import android.content.Context
import com.xiayihui.tools.R

fun TimeBucket.title(context: Context): String {
    return when (this) {
        TimeBucket.LAST_7_DAYS -> context.getString(R.string.last_x_days, 7)
        TimeBucket.WEEK_1 -> context.getString(R.string.one_week)
        // A bucket with limit 21 would read 21 / 7 - 1 = 2 weeks.
        TimeBucket.WEEK_2, TimeBucket.WEEK_3, TimeBucket.WEEK_4 -> context.getString(R.string.x_weeks, limit / 7 - 1)
        TimeBucket.MONTH_1 -> context.getString(R.string.one_month)
        TimeBucket.YEAR_1 -> context.getString(R.string.reminder_mode_year)
        else -> context.getString(R.string.x_months, limit / 30 - 1)
    }
}
