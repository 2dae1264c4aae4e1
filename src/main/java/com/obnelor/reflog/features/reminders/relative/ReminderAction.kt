/*
 * A sealed set of actions that add, remove or replace one relative reminder; the update case
 * carries both the old and the new reminder.
 */
package com.obnelor.reflog.features.reminders.relative

import com.obnelor.reflog.base.actions.Action

sealed class ReminderAction: Action {
    data class ReminderAdd(val reminder: RelativeReminder): ReminderAction()
    data class ReminderRemove(val reminder: RelativeReminder): ReminderAction()
    data class ReminderUpdate(val oldReminder: RelativeReminder, val newReminder: RelativeReminder): ReminderAction()
}
