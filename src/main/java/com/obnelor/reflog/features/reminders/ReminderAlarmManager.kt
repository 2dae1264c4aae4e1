package com.obnelor.reflog.features.reminders

import android.content.Context

/**
 * Alarm manager of the reminder editor: cancels a reminder's alarm, and after a save sets it again
 * when the reminder is enabled and not deleted.
 */
class ReminderAlarmManager(private val context: Context) : ReminderActions by ContextReminderActions(context) {

    fun cancelAlarm(reminder: Identifiable) {
        ReminderAlarmScheduler.cancelAlarm(context, reminder)
    }

    fun reschedule(reminder: Reminder2) {
        scheduleReminder(reminder)
        if (reminder.enabled && !reminder.isDeleted) {
            isReminderEligible(reminder.toRepeatingReminder())
        }
    }
}
