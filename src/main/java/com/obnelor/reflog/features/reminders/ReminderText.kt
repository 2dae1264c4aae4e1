/*
 * These functions build localized, human-readable summaries of a reminder's repeat schedule and
 * end date from string resources. getDisplayText picks a template for each RepeatMode and uses the
 * "with interval" variant only when interval exceeds 1. It fills the template with the days taken
 * from the metadata, and malformed or empty schedule data gives an empty string. End-date text
 * wraps the formatted end timestamp in a generic "until" template, or is empty when no end is set.
 */
package com.obnelor.reflog.features.reminders

import android.content.Context
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.calendar.yeardays.toPhrases
import com.xiayihui.tools.R
import org.threeten.bp.DayOfWeek
import org.threeten.bp.ZonedDateTime

/**
 * Delegates to the metadata overload; the returned CharSequence is that overload's String.
 */
fun Reminder2.getDisplayText(context: Context): CharSequence {
    return metadata.getDisplayText(context, repeatMode)
}

fun ReminderMetadata.getDisplayText(context: Context, mode: RepeatMode): String {
    return when(mode) {
        RepeatMode.DAILY -> {
            // An interval of 1 or less, including 0 or a negative value, counts as every day. For
            // example, interval 3 selects the interval template with argument 3.
            if (interval <= 1) {
                context.getString(R.string.reminder_mode_daily_display_text)
            } else {
                context.getString(R.string.reminder_mode_daily_display_text_with_interval, interval)
            }
        }

        RepeatMode.WEEKLY -> {
            // weekly must hold exactly seven flags, one per weekday; any other length gives empty
            // text instead of mismatched days.
            if (weekly.count() != 7) {
                ""

            } else {
                // Index 0 maps to DayOfWeek.of(1), which is Monday, and only a flag equal to 1
                // selects its day. For example, [1,0,1,0,0,0,0] yields Monday and Wednesday,
                // joined as short names with ", ".
                val days = weekly.mapIndexed { index, i ->
                    if (i == 1) {
                        DayOfWeek.of(index+1)
                    } else {
                        null
                    }
                }.filterNotNull()

                if (interval <= 1) {
                    context.getString(R.string.reminder_mode_weekly_display_text, days.joinToString(", ") { DateFormatter.getInstance().formatShortDay(it) })
                } else {

                    context.getString(R.string.reminder_mode_weekly_display_text_with_interval, days.joinToString(", ") { DateFormatter.getInstance().formatShortDay(it) }, interval)
                }
            }
        }

        RepeatMode.MONTHLY -> {
            if (daysOfMonth.isEmpty()) {
                ""
            } else {
                if (interval <= 1) {
                    // Days are joined in the set's iteration order, so {1, 15} renders as "1, 15".
                    context.getString(R.string.reminder_mode_monthly_display_text, daysOfMonth.toList().joinToString(", "))
                } else {
                    context.getString(R.string.reminder_mode_monthly_display_text_with_interval, daysOfMonth.toList().joinToString(", "), interval)
                }
            }
        }

        RepeatMode.YEARLY -> {
            if (daysOfYear.isEmpty()) {
                ""
            } else {
                if (interval <= 1) {
                    context.getString(R.string.reminder_mode_yearly_display_text, daysOfYear.toPhrases(DateFormatter.getInstance()))
                } else {
                    context.getString(R.string.reminder_mode_yearly_display_text_with_interval, daysOfYear.toPhrases(DateFormatter.getInstance()), interval)
                }
            }
        }

        RepeatMode.INVALID -> ""
    }
}

/**
 * A null endTimestamp yields an empty string rather than null.
 */
fun Reminder2.getEndTimeText(context: Context): String {
    return endTimestamp?.getEndTimeText(context) ?: ""
}

/**
 * Uses the full date format, so only the date appears and the time of day is not shown.
 */
fun ZonedDateTime.getEndTimeText(context: Context): String {
    return context.getString(R.string.generic_until_date, DateFormatter.getInstance().formatFullDate(this))
}
