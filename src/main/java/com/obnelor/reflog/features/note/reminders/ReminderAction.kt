/*
 * Defines the reminder actions: opening the date picker, time picker or option sheet for a
 * reminder identified by tempId, or adding a new reminder of a given type.
 */
package com.obnelor.reflog.features.note.reminders

import com.obnelor.reflog.base.actions.Action
import org.threeten.bp.ZonedDateTime

sealed class ReminderAction: Action {
    data class ShowDatePicker(val timestamp: ZonedDateTime, val tempId: String): ReminderAction()
    data class ShowTimePicker(val timestamp: ZonedDateTime, val tempId: String): ReminderAction()
    data class ShowReminderOptions(val baseTime: ZonedDateTime, val tempId: String, val option: ReminderType): ReminderAction()
    data class AddReminder(val baseTime: ZonedDateTime, val option: ReminderType, val totalCount: Int): ReminderAction()
}
