/*
 * Applies add, update and remove actions to an immutable reminder set and returns the resulting
 * set. Duplicates are refused: an add or update whose reminder is already present returns the set
 * unchanged and emits an UndoEvent with a message instead.
 */
package com.obnelor.reflog.features.reminders.relative

import app.ui.util.resourceText
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.base.events.common.UndoEvent
import com.xiayihui.tools.R

object RelativeRemindersReducer {

    fun reduce(reminders: Set<RelativeReminder>, action: ReminderAction, dispatchEvent: (TransientEvent) -> Unit): Set<RelativeReminder> {
        return when (action) {
            is ReminderAction.ReminderAdd -> {
                if (reminders.contains(action.reminder)) {
                    dispatchEvent(UndoEvent(resourceText(R.string.note_reminder_already_exists)))
                    return reminders
                }

                reminders + action.reminder
            }
            is ReminderAction.ReminderUpdate -> {
                if (reminders.contains(action.newReminder)) {
                    dispatchEvent(UndoEvent(resourceText(R.string.note_reminder_already_exists)))
                    return reminders
                }

                // If oldReminder is absent, the set simply gains newReminder. Updating a reminder
                // to an equal value hits the duplicate check above and changes nothing.
                reminders - action.oldReminder + action.newReminder
            }
            is ReminderAction.ReminderRemove -> {
                // Removing a reminder that isn't there returns an equal set and emits no event.
                reminders - action.reminder
            }
        }
    }

}
