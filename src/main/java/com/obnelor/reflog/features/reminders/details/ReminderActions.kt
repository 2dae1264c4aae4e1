package com.obnelor.reflog.features.reminders.details

import com.obnelor.reflog.base.actions.Action
import org.threeten.bp.DayOfWeek

/**
 * What the reminder editor dispatches to RemindersViewModel.
 */
sealed class ReminderActions : Action {
    data class Load(val dayOfWeek: DayOfWeek, val reminderId: String?, val details: ReminderDetails?) : ReminderActions()
    data class SetTime(val hour: Int, val minuteOfHour: Int) : ReminderActions()

    /**
     * finish is set when leaving the screen (back), which only checks the form.
     */
    data class Submit(val title: String, val description: String, val weekdays: List<Int>, val finish: Boolean) : ReminderActions()
    object Delete : ReminderActions()

    /**
     * The draft typed so far, kept while the screen is paused.
     */
    data class Edit(val title: String, val description: String, val weekly: List<Int>) : ReminderActions()
    data class CreateNoteChanged(val enabled: Boolean) : ReminderActions()
    data class ShowInTimelineChanged(val enabled: Boolean) : ReminderActions()
    object Cancel : ReminderActions()
}
