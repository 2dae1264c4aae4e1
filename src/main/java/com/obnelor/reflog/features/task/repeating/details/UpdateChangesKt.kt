package com.obnelor.reflog.features.task.repeating.details

import com.obnelor.reflog.datetime.equalsWithoutMillis
import com.obnelor.reflog.features.reminders.relative.toRelativeReminders

/**
 * In create mode any non-blank title or description counts as a change; otherwise the state is
 * compared field by field with the saved task, falling back to the metadata comparison.
 */
fun RepeatingTaskState.hasChangesForUpdate(title: String, description: String): Boolean {
    // In create mode only the title and description count, so a new task with just a schedule or
    // tags set reports no change.
    return if (isCreateMode) {
        !title.isBlank() || !description.isBlank()
    } else {
        // The first differing field short-circuits the check. Reminders are converted to relative
        // form before being compared with the saved list.
        title != task.title ||
                description != task.description ||
                repeatMode != task.repeatMode ||
                !this.secondsOfDay.equalsWithoutMillis(task.secondsOfDay) ||
                reminders.toRelativeReminders() != task.reminders ||
                tags.selectedTags.values.toSet() != task.tags ||
                endTime != task.endTimestamp ||
                priority != task.priority ||
                startDate != task.startDate ||
                timezone != task.metadata.timezone ||
                boardListId != task.boardList || metadata.hasChangedFor(repeatMode, task.metadata)
    }
}
