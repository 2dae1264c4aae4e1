package com.obnelor.reflog.features.note.reminders

import com.obnelor.reflog.base.actions.Action
import k.b.a.t

/**
 * Reminder UI requests handled by ReminderActionHandler.
 */
sealed class ReminderAction: Action {
    data class ShowDatePicker(val timestamp: t, val tempId: String): ReminderAction()
    data class ShowTimePicker(val timestamp: t, val tempId: String): ReminderAction()
    data class ShowReminderOptions(val baseTime: t, val tempId: String, val option: ReminderType): ReminderAction()
    /**
     * Has no tempId; the handler generates one. totalCount decides the feature guard check.
     */
    data class AddReminder(val baseTime: t, val option: ReminderType, val totalCount: Int): ReminderAction()
}
