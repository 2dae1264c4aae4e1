/*
 * Converts stored SingleReminder2 values into editable SingleRelativeReminder values and compares
 * the two forms. Conversion copies id into tempId, relativeTime into pattern, and timestamp into
 * absTimestamp. getTime resolves a parsable pattern against a base time and otherwise falls back
 * to the absolute timestamp. The comparison helpers compare by pattern when the first side has
 * one, and by absolute time otherwise.
 */
package com.obnelor.reflog.features.note.reminders

import com.obnelor.reflog.features.reminders.SingleReminder2
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.reminders.relative.RelativeTime
import com.obnelor.reflog.features.reminders.relative.resolveTime
import org.threeten.bp.ZonedDateTime

fun List<SingleRelativeReminder>.toMap(): Map<String, SingleRelativeReminder> {
    // Keys on tempId, so when ids repeat the later reminder replaces the earlier one.
    return this.map { it.tempId to it }.toMap()
}

fun List<SingleReminder2>.toRelativeList(): List<SingleRelativeReminder> {
    return this.map {
        it.toRelative()
    }
}

fun SingleReminder2.toRelative(): SingleRelativeReminder {
    return SingleRelativeReminder(
        this.id,
        this.relativeTime,
        this.timestamp
    )
}

fun SingleRelativeReminder.getTime(baseTime: ZonedDateTime): ZonedDateTime {
    // The absolute timestamp is used only when parse yields null.
    return RelativeReminder.parse(this.pattern)
        ?.let {
            resolveTime(it, baseTime)
        } ?: this.absTimestamp
}

fun Map<String, SingleRelativeReminder>.isSimilar(reminders: List<SingleReminder2>): Boolean {
    // Sizes must match and each reminder must find a matching entry under its id; two empty
    // collections count as similar.
    if (this.size != reminders.size) {
        return false
    }

    reminders.forEach {
        if (!matchesReminder(this[it.id], it)) {
            return false
        }
    }

    return true
}

fun isSameReminder(first: SingleRelativeReminder?, second: SingleRelativeReminder?): Boolean {
    if (first == null) {
        return second == null
    } else if (second == null) {
        return false
    }

    if (first.pattern != null) {
        return first.pattern == second.pattern
    }

    // Seconds are zeroed, so 10:00:05 and 10:00:40 count as the same reminder, while nanoseconds
    // still have to match.
    return first.absTimestamp.withSecond(0) == second.absTimestamp.withSecond(0)
}

fun matchesReminder(relative: SingleRelativeReminder?, reminder: SingleReminder2?): Boolean {
    if (relative == null) {
        return reminder == null
    } else if (reminder == null) {
        return false
    }

    if (relative.pattern != null) {
        return relative.pattern == reminder.relativeTime
    }

    return relative.absTimestamp == reminder.timestamp
}

fun ReminderType.isValid(relativeTime: RelativeTime?): Boolean {
    return when (this) {
        // CUSTOM accepts no relative time at all, ABS_DAY accepts none or ON_THE_DAY, and every
        // other type accepts any value, including null.
        ReminderType.CUSTOM -> relativeTime == null
        ReminderType.ABS_DAY -> relativeTime == null || relativeTime == RelativeTime.ON_THE_DAY
        else -> true
    }
}
