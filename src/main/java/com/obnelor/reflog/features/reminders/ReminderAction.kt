package com.obnelor.reflog.features.reminders

/**
 * A user action on a reminder notification, stored as ReminderUserAction.type.
 */
enum class ReminderAction(val code: Int) {
    DONE(1),
    SNOOZE(2),
    DISMISS(3)
}
