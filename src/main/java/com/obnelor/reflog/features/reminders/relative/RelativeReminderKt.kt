package com.obnelor.reflog.features.reminders.relative

import android.content.Context
import com.obnelor.reflog.datetime.DateFormatter
import org.threeten.bp.ZonedDateTime

fun RelativeReminder.getReminderTime(baseTime: ZonedDateTime): ZonedDateTime {
    return when (relation) {
        RelativeTime.BEFORE -> {
            baseTime.minusMinutes(minutes).withSecond(0)
        }
        RelativeTime.ON_THE_DAY -> {
            // wrap the offset into a single day
            var minutesOfDay = minutes.toInt()
            while (minutesOfDay >= 1440) {
                minutesOfDay -= 1440
            }

            // For example, 1530 minutes wraps to 90, passed on as hour 1 and minute 30.
            baseTime
                    .withHour(minutesOfDay / 60)
                    .withMinute(minutesOfDay % 60)
                    .withSecond(0)
        }
    }
}

fun RelativeReminder.toRelativePattern(): String {
    // Builds the value-digits-"m" form that RelativeReminderParser matches, e.g. "r30m" when the
    // value is "r".
    return "${relation.value}${minutes}m"
}

/**
 * Phrase without date for the relative reminder.
 *
 * For [RelativeTime.BEFORE], it will return time in '30 mins before'
 * For [RelativeTime.ON_THE_DAY], it will return the time followed by the on-the-day label
 */
fun RelativeReminder.toSimplePhrase(context: Context): String {
    return ReminderPhrases.relativePhrase(context, relation, minutes.toInt(), true)
}

/**
 * Phrase with base time and date (if asked for) for the relative reminder.
 *
 * For [RelativeTime.BEFORE], it will return time in '30 mins before (12:00 AM)'
 * For [RelativeTime.ON_THE_DAY], it will return time in '12:00 AM (Jul 20)'
 */
fun RelativeReminder.toPhrase(context: Context, baseTime: ZonedDateTime? = null, withDate: Boolean = false): String {
    var s = ReminderPhrases.relativePhrase(context, relation, minutes.toInt())
    // With no base time only the relative phrase is returned and withDate has no effect.
    if (baseTime == null) {
        return s
    }

    when (relation) {
        RelativeTime.BEFORE -> {
            val reminderTime = getReminderTime(baseTime).toLocalTime()
            s += " (${DateFormatter.getInstance().formatTime(reminderTime)})"
        }
        RelativeTime.ON_THE_DAY -> {
            // ON_THE_DAY gets a suffix only when withDate is set; BEFORE always gets the computed
            // time.
            if (withDate) {
                val date = getReminderTime(baseTime).toLocalDate()
                val m = DateFormatter.getInstance().formatShortMonthDate(date)
                s += " ($m)"
            }
        }
    }

    return s
}

fun Set<RelativeReminder>.toPatterns(): Set<String> {
    return map { it.toRelativePattern() }.toSet()
}
