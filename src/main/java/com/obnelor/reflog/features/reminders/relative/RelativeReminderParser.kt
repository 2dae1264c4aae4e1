/*
 * Turns reminder pattern strings such as r30m or a540m into RelativeReminder values and reminder
 * times. parse takes the first letter-digits-m token, maps r to BEFORE and a to ON_THE_DAY, and
 * logs each rejection before returning null. parseReminderTime first checks that the relation
 * suits the board item's reminder type. parseRelativeTime then parses the pattern again and
 * applies it to a base time.
 */
package com.obnelor.reflog.features.reminders.relative

import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.features.note.reminders.ReminderType
import com.obnelor.reflog.features.note.reminders.isValid
import com.obnelor.reflog.features.board.BoardItem
import org.threeten.bp.ZonedDateTime

object RelativeReminderParser {
    /**
     * The word boundaries mean the token must stand alone, so r30ms or xr30m do not match.
     */
    private val relativeRegex = Regex("""\b([ra])(\d+)m\b""")

    private fun toRelation(s: String): RelativeTime? {
        return when (s) {
            "r" -> RelativeTime.BEFORE
            "a" -> RelativeTime.ON_THE_DAY
            else -> null
        }
    }

    fun parse(pattern: String): RelativeReminder? {
        val match = relativeRegex.find(pattern)
        if (match == null) {
            logInfo { "No match found for: $pattern" }
            return null
        }

        // The regex has already limited value to digits and relation to r or a.
        val (relation, value) = match.destructured
        val relativeTime = toRelation(relation)
        if (relativeTime != null) {
            // With digits only, this fails only when the number is too large for a Long, e.g.
            // twenty digits.
            val minutes = value.toLongOrNull()
            if (minutes == null) {
                logInfo { "Invalid relative time found: ${match.value} ==> $pattern" }
                return null
            } else {
                return RelativeReminder(relativeTime, minutes)
            }
        }

        logInfo { "Reminder relation not found: $relation" }
        return null
    }

    fun parseReminderTime(pattern: String, baseTime: BoardItem): ZonedDateTime? {
        val reminder = parse(pattern) ?: return null
        // A board item without a time is checked as ABS_DAY and one with a time as RELATIVE; that
        // type's isValid decides whether the parsed relation is allowed.
        val valid = (if (baseTime.time == null) ReminderType.ABS_DAY else ReminderType.RELATIVE).isValid(reminder.relation)
        if (!valid) {
            return null
        }

        // The pattern is parsed a second time inside parseRelativeTime; the item's dateTime is the
        // base.
        return parseRelativeTime(pattern, baseTime.dateTime)
    }

    fun parseRelativeTime(pattern: String, baseTime: ZonedDateTime): ZonedDateTime? {
        val reminder = parse(pattern) ?: return null
        return reminder.getReminderTime(baseTime)
    }
}
