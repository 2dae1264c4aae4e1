package com.obnelor.reflog.features.reminders

/**
 * Alarm operations for reminders. Callers first call scheduleReminder, which clears the alarm
 * under the reminder's broadcast id, then isReminderEligible for enabled reminders, which sets
 * the alarm and tells whether one was set.
 */
interface ReminderActions {
    fun isReminderEligible(reminder: RepeatingReminder): Boolean

    fun scheduleReminder(reminder: Identifiable)
}
