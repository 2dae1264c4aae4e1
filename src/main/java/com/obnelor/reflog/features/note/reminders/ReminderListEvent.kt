/*
 * Actions describing a reminder being removed from, or updated in, a reminder list; each carries
 * the affected relative reminder.
 */
package com.obnelor.reflog.features.note.reminders

import com.obnelor.reflog.base.actions.Action

sealed class ReminderListEvent: Action {
    data class Removed(val reminder: SingleRelativeReminder): ReminderListEvent()
    data class UpdatedEvent(val reminder: SingleRelativeReminder, val source: String): ReminderListEvent()
}
