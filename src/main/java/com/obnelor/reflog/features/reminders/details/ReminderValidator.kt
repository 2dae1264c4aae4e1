package com.obnelor.reflog.features.reminders.details

import app.ui.util.resourceText
import com.obnelor.reflog.features.reminders.ReminderMetadataValidationError
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.reminders.validateForSave
import com.xiayihui.tools.R

/**
 * Whether the form can be saved: a title, a valid repeat setting and an end not before the start.
 */
object ReminderValidator {
    fun isValid(state: ReminderDetailsState, title: String, description: String, weekdays: List<Int>): Boolean {
        if (title.isBlank()) {
            return false
        }

        if (state.repeatMode == RepeatMode.INVALID || state.metadata.validateForSave(state.repeatMode, weekdays) != null) {
            return false
        }

        return endDateError(state) == null
    }

    /**
     * An end date before the start date can never fire.
     */
    fun endDateError(state: ReminderDetailsState): ReminderMetadataValidationError? {
        val end = state.endTime ?: return null
        return if (end.toLocalDate().isBefore(state.startDate)) {
            ReminderMetadataValidationError("end_date", resourceText(R.string.reminder_save_error_end_before_start))
        } else {
            null
        }
    }
}
