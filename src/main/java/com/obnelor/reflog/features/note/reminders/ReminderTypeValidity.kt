package com.obnelor.reflog.features.note.reminders

import com.obnelor.reflog.features.reminders.relative.RelativeTime

/**
 * Whether a reminder with this relation fits a note whose date gives this reminder type: without
 * a date (CUSTOM) only fixed reminders fit; with a date but no time (ABS_DAY) "before" reminders
 * have nothing to count back from; with a time (RELATIVE) every reminder fits.
 */
fun isValid(type: ReminderType, relation: RelativeTime?): Boolean {
    return when (type) {
        ReminderType.CUSTOM -> relation == null
        ReminderType.ABS_DAY -> relation != RelativeTime.BEFORE
        ReminderType.RELATIVE -> true
    }
}
