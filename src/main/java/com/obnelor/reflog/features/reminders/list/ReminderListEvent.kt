/*
 * Events a reminder list view model receives: an initial load, a toggle of one reminder, and a
 * reset.
 */
package com.obnelor.reflog.features.reminders.list

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.reminders.Reminder2

sealed class ReminderListEvent: Action {
    object Load: ReminderListEvent()
    data class ToggleReminder(val reminder: Reminder2): ReminderListEvent()
    object Reset: ReminderListEvent()
}
