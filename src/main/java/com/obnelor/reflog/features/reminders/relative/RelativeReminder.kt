/*
 * Pairs a relation with a minute offset; parse returns null on null or blank text, otherwise
 * defers to RelativeReminderParser.
 */
package com.obnelor.reflog.features.reminders.relative

data class RelativeReminder(val relation: RelativeTime, val minutes: Long) {
    companion object RelativeReminderFactory {
        fun parse(s: String?): RelativeReminder? {
            if (s.isNullOrBlank()) {
                return null
            }

            return RelativeReminderParser.parse(s)
        }
    }
}
