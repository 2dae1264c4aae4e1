/*
 * Reminder callback that does nothing; ReminderListController uses it as its default toggle
 * action.
 */
package com.obnelor.reflog.features.reminders.list

import com.obnelor.reflog.features.reminders.Reminder

object NoOpReminderAction: (Reminder) -> Unit {
    override fun invoke(r: Reminder) {}
}
