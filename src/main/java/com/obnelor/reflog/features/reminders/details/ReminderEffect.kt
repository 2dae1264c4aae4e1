package com.obnelor.reflog.features.reminders.details

import app.ui.util.UiText
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.reminders.RepeatMode

/**
 * One-off results of the reminder editor.
 */
sealed class ReminderEffect : TransientEvent {
    /**
     * errorType names the field: "title", or the repeat setting at fault.
     */
    data class ValidationError(val message: UiText, val repeatMode: RepeatMode, val errorType: String) : ReminderEffect()
    data class Created(val reminder: Reminder2) : ReminderEffect()
    data class Updated(val reminder: Reminder2) : ReminderEffect()
    data class Deleted(val reminderId: String) : ReminderEffect()
    object Complete : ReminderEffect()
    object Dismiss : ReminderEffect()
}
