/*
 * Implements ReminderActions for a Context by delegating to ReminderAlarmScheduler:
 * isReminderEligible returns whatever scheduleRepeating reports, and scheduleReminder calls
 * cancelAlarm.
 */
package com.obnelor.reflog.features.reminders

import android.content.Context

class ContextReminderActions(private val context: Context): ReminderActions {

    override fun isReminderEligible(reminder: RepeatingReminder): Boolean {
        return ReminderAlarmScheduler.scheduleRepeating(context, reminder)
    }

    override fun scheduleReminder(reminder: Identifiable) {
        ReminderAlarmScheduler.cancelAlarm(context, reminder)
    }
}
