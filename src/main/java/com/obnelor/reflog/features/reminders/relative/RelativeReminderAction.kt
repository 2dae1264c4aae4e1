/*
 * Actions sent to the helper: UpdateReminder carries the reminder to replace, and AddReminder
 * carries the current reminder count, which decides whether adding is allowed.
 */
package com.obnelor.reflog.features.reminders.relative

import com.obnelor.reflog.base.actions.Action
import org.threeten.bp.LocalTime

sealed class RelativeReminderAction : Action {
    data class UpdateReminder(val reminder: RelativeReminder, val baseTime: LocalTime) : RelativeReminderAction()
    data class AddReminder(val baseTime: LocalTime, val totalReminders: Int): RelativeReminderAction()
}
