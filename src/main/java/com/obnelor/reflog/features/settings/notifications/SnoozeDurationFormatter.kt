package com.obnelor.reflog.features.settings.notifications

import android.content.Context
import com.xiayihui.tools.R

/**
 * A snooze length as the snooze sheet shows it: minutes under an hour, hours otherwise (with the
 * minutes left over, if any).
 */
object SnoozeDurationFormatter {
    fun format(context: Context, minutes: Int): String {
        if (minutes < 60) {
            return context.getString(R.string.snooze_duration_minutes, minutes)
        }
        val hours = minutes / 60
        val rest = minutes % 60
        return if (rest == 0) {
            context.getString(R.string.snooze_duration_hours, hours)
        } else {
            context.getString(R.string.snooze_duration_hours_minutes, hours, rest)
        }
    }
}
