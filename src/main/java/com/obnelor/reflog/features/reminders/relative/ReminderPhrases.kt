/*
 * Builds display text for a reminder offset from string resources. For BEFORE, phraseForMinutes
 * picks a resource by size: zero means the scheduled time, under an hour gives minutes, exactly an
 * hour has its own string, under a day gives hours with optional minutes, and a day or more is
 * split into days, hours and minutes. For ON_THE_DAY, the minutes are read as a time of day and
 * formatted, and the on-the-day label is appended when withDate is true.
 */
package com.obnelor.reflog.features.reminders.relative

import android.content.Context
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.xiayihui.tools.R
import org.threeten.bp.LocalTime

object ReminderPhrases {
    private fun phraseForMinutes(context: Context, minutes: Int): String {
        when {
            minutes < 0 -> return "d invalid"
            minutes == 0 -> return context.getString(R.string.note_reminder_suggest_scheduled_time)
            minutes < 60 -> return context.getString(R.string.x_mins_before, minutes)
            minutes == 60 -> return context.getString(R.string.note_reminder_suggest_1_hour_before)
            minutes < 1440 -> {
                // less than one day
                return when (val remaining = minutes % 60) {
                    // For example, 180 gives 3 hours, and 150 gives 2 hours 30 mins.
                    0 -> context.getString(R.string.x_hours_before, minutes / 60)
                    else -> context.getString(R.string.x_hours_y_mins_before, minutes / 60, remaining)
                }
            }
            else -> {
                // Days take whole 1440-minute blocks, hours take the rest divided by 60, and
                // minutes take what remains.
                val days = minutes / 1440
                val hours = (minutes - (days * 24 * 60)) / 60
                val remainingMinutes = minutes - (hours * 60) - (days * 24 * 60)

                // Exact days: 1440 uses the singular resource, and 2880 uses the plural one with
                // 2.
                return if (hours == 0 && remainingMinutes == 0) {
                    when (days) {
                        1 -> context.getString(R.string.x1_day_before)
                        else -> context.getString(R.string.x_days_before, days)
                    }
                } else if (days == 0) {
                    // 0 days x hours
                    context.getString(R.string.x_hours_y_mins_before, hours, remainingMinutes)
                } else if (remainingMinutes == 0) {
                    // x days y hours 0 mins
                    context.getString(R.string.x_days_y_hours_before, days, hours)
                } else {
                    // For example, 1530 gives 1 day, 90/60 = 1 hour and 30 minutes.
                    context.getString(R.string.x_days_y_hours_z_minutes_before, days, hours, remainingMinutes)
                }
            }
        }
    }

    fun relativePhrase(context: Context, relation: RelativeTime, minutes: Int, withDate: Boolean = false): String {
        return when (relation) {
            RelativeTime.BEFORE -> {
                phraseForMinutes(context, minutes)
            }
            RelativeTime.ON_THE_DAY -> {
                // Minutes count from midnight, e.g. 570 becomes 09:30; LocalTime.of throws for
                // 1440 or more, or for negative input, since hours must be 0 to 23.
                val hours = minutes / 60
                val minutesLeft = minutes % 60
                val time = LocalTime.of(hours, minutesLeft)
                StringBuilder().append(TimelineUtils.formatTimeLabel(time))
                        .append(when {
                            // toSimplePhrase passes true, and toPhrase keeps the default false.
                            !withDate -> ""
                            else -> " (${context.getString(R.string.reminder_on_the_day)})"
                        })
                        .toString()
            }
        }
    }
}
