/*
 * Lists the actions the repeating task editor sends to RepeatingTaskViewModel: a one-time load,
 * single-field edits, the repetition chosen in the picker, and the save, delete and discard
 * requests. Each edit replaces one part of the editor state, while SaveTask carries the current
 * title and description and its SaveAction decides between exiting, confirming and writing.
 */
package com.obnelor.reflog.features.task.repeating.details

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.checklist.ChecklistSnapshot
import com.obnelor.reflog.features.reminders.repeat.RepetitionState
import org.threeten.bp.Clock
import org.threeten.bp.LocalTime

/**
 * What the repeating task editor dispatches to its view model.
 */
sealed class RepeatingTaskEvent : Action {
    /**
     * A null taskId opens a new task instead of an existing one, and the clock sets that new
     * task's start date.
     */
    data class LoadRepeatingTask(val clock: Clock, val taskId: String?, val fromBookmarkId: String?, val fromNoteId: String?) : RepeatingTaskEvent()
    data class SaveTask(val title: String, val description: String, val checklist: ChecklistSnapshot?, val action: SaveAction) : RepeatingTaskEvent()
    data class SetTime(val time: LocalTime) : RepeatingTaskEvent()
    data class DraftChanged(val title: String, val description: String) : RepeatingTaskEvent()
    data class BoardSelected(val boardListId: String?) : RepeatingTaskEvent()
    data class ChecklistCreated(val checklistId: String) : RepeatingTaskEvent()
    data class RepetitionChanged(val repetition: RepetitionState) : RepeatingTaskEvent()
    object DeleteConfirmed : RepeatingTaskEvent()
    object DiscardConfirmed : RepeatingTaskEvent()
}
