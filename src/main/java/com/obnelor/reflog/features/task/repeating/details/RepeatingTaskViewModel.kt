/*
 * Runs the repeating task editor as a reducer over RepeatingTaskState. handleAction turns each
 * editor, priority, tag or reminder action into a new state, and it starts a coroutine for
 * loading, saving and deleting. load fills the state once, either from a stored task or as a new
 * task seeded from a note or bookmark, and later actions only change single fields. save checks
 * the draft, builds a RepeatingTask2 from the state with buildTask and hands it to the
 * TaskUsecase. Outcomes reach the view only as RepeatingTaskEffect events, and the timeline is
 * told to refresh after each successful write.
 */
package com.obnelor.reflog.features.task.repeating.details

import app.ui.util.literalText
import app.ui.util.resourceText
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.bookmark.support.BookmarkRepository
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.core.db.repository.RepeatingTaskRepository
import com.obnelor.reflog.core.db.repository.RepeatingTaskUpdate
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.checklist.ChecklistStore
import com.obnelor.reflog.features.reminders.autoFixMode
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.reminders.relative.RelativeRemindersReducer
import com.obnelor.reflog.features.reminders.relative.ReminderAction
import com.obnelor.reflog.features.reminders.relative.toRelativeReminders
import com.obnelor.reflog.features.reminders.repeat.RepetitionState
import com.obnelor.reflog.features.reminders.validateForSave
import com.obnelor.reflog.features.tags.component.TagAction
import com.obnelor.reflog.features.tags.component.TagFilterState
import com.obnelor.reflog.features.tags.component.TagReducer
import com.obnelor.reflog.features.tags.component.toTagMap
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.priority.PriorityAction
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

/**
 * The repeating task editor. A new task is created through the use case (which generates its
 * tasks); an edit that changes the schedule asks for confirmation first, because the future tasks
 * are replaced.
 */
class RepeatingTaskViewModel(
    private val repository: RepeatingTaskRepository = DbRepeatingTaskRepository.create(),
    private val usecase: TaskUsecase = UserAwareTaskUsecase()
) : StateViewModel<RepeatingTaskState>(RepeatingTaskState()) {

    /**
     * The result is sent through dispatch so that it reaches handleAction like any user action,
     * and results of other types under this key are ignored.
     */
    init {
        // The repeat picker posts the chosen repetition under this key.
        addSubscription(ResultBus.getDefault().subscribe("task_repetition_mode") { result ->
            if (result is RepetitionState) {
                dispatch(RepeatingTaskEvent.RepetitionChanged(result))
            }
        })
    }

    /**
     * This is the same repository count that load stores as totalRepeatingTasks.
     */
    suspend fun loadRemainingQuota(): Int = repository.getActiveCount()

    /**
     * The state is read once before the when, so each branch copies the state as it was when the
     * action arrived. load, save and delete run in coroutines and read the state again themselves.
     * Actions of any other type match no branch and change nothing.
     */
    override fun handleAction(action: Action) {
        val state = getState()
        when (action) {
            is RepeatingTaskEvent.LoadRepeatingTask -> launch { load(action) }
            is RepeatingTaskEvent.SetTime -> setStateNow(state.copy(secondsOfDay = action.time))
            is RepeatingTaskEvent.DraftChanged -> setState(state.copy(savedTitle = action.title, savedDescription = action.description))
            is RepeatingTaskEvent.BoardSelected -> setStateNow(state.copy(boardListId = action.boardListId))
            is RepeatingTaskEvent.ChecklistCreated -> setStateNow(state.copy(checklist = ChecklistMetadata(action.checklistId, 0, 0)))
            is RepeatingTaskEvent.RepetitionChanged -> setStateNow(state.copy(
                repeatMode = action.repetition.mode,
                metadata = action.repetition.metadata,
                startDate = action.repetition.startTime,
                endTime = action.repetition.endTime,
                timezone = action.repetition.metadata.timezone
            ))
            is RepeatingTaskEvent.SaveTask -> launch { save(action) }
            is RepeatingTaskEvent.DeleteConfirmed -> launch { delete() }
            is RepeatingTaskEvent.DiscardConfirmed -> postEvent(RepeatingTaskEffect.Exit)
            is PriorityAction.UpdatePriority -> setStateNow(state.copy(priority = action.priority))
            is TagAction -> setStateNow(state.copy(tags = TagReducer.reduce(state.tags, action)))
            is ReminderAction -> setStateNow(state.copy(reminders = RelativeRemindersReducer.reduce(state.reminders, action) { postEvent(it) }))
        }
    }

    /**
     * Only the first successful load fills the state. If the task id is not found, NotFound is
     * posted and initialized stays false, so a later LoadRepeatingTask tries again.
     */
    private suspend fun load(action: RepeatingTaskEvent.LoadRepeatingTask) {
        if (getState().initialized) {
            return
        }

        // The count is read before the branch so that both the edit state and the create state
        // record it.
        val total = repository.getActiveCount()
        val taskId = action.taskId
        // Edit mode keeps the stored task in state.task, and save compares against it to find
        // schedule, reminder, checklist, board and tag changes.
        if (taskId != null) {
            val task = repository.getById(taskId)
            if (task == null) {
                postEvent(RepeatingTaskEffect.NotFound)
                return
            }

            // Reminders that RelativeReminder.parse cannot read become null and are dropped. Tags
            // start loading with the task's tags already selected.
            setStateNow(RepeatingTaskState(
                initialized = true,
                isCreateMode = false,
                task = task,
                tags = TagFilterState(loading = true, selectedTags = task.tags.toTagMap()),
                priority = task.priority,
                reminders = task.reminders.mapNotNull { RelativeReminder.parse(it) }.toSet(),
                checklist = task.checklist,
                secondsOfDay = task.secondsOfDay,
                repeatMode = task.repeatMode,
                metadata = task.metadata,
                endTime = task.endTimestamp,
                startDate = task.startDate,
                timezone = task.metadata.timezone,
                boardListId = task.boardList,
                totalRepeatingTasks = total
            ))
            return
        }

        // In create mode a note's title and description come before a bookmark's, and an empty
        // string is used when neither is given. Priority, tags and the checklist copy come only
        // from the bookmark.
        val note = action.fromNoteId?.let { DbNoteRepository.create().loadNote(it) }
        // A task exported from a bookmark (template) starts with its title, text, priority, tags
        // and a copy of its checklist.
        val bookmark = action.fromBookmarkId?.let { BookmarkRepository.instance.load(it) }
        // The start date is today by the clock in the action, which makes the date fixed when a
        // fixed clock is passed.
        setStateNow(RepeatingTaskState(
            initialized = true,
            isCreateMode = true,
            tags = TagFilterState(loading = true, selectedTags = bookmark?.tags.orEmpty().toTagMap()),
            checklist = bookmark?.checklist?.let { withIo { ChecklistStore().copy(it.id) } },
            startDate = LocalDate.now(action.clock),
            totalRepeatingTasks = total,
            fromBookmarkId = action.fromBookmarkId,
            fromTaskId = action.fromNoteId,
            priority = bookmark?.priority ?: Priority.UNPRIORITZED,
            savedTitle = note?.title ?: bookmark?.title ?: "",
            savedDescription = note?.description ?: bookmark?.description ?: ""
        ))
    }

    /**
     * Starts from state.task and overrides the editable fields, so any field not set here keeps
     * the value that state.task holds. The timezone chosen in the editor is written into the
     * metadata, the repeat mode goes through autoFixMode with that metadata, and updatedAt is set
     * to the current epoch second.
     */
    private fun buildTask(state: RepeatingTaskState, title: String, description: String): RepeatingTask2 {
        return state.task.copy(
            title = title,
            description = description,
            tags = state.tags.selectedTags.values.toSet(),
            priority = state.priority,
            reminders = state.reminders.toRelativeReminders(),
            checklist = state.checklist,
            repeatMode = state.metadata.autoFixMode(state.repeatMode),
            secondsOfDay = state.secondsOfDay,
            metadata = state.metadata.copy(timezone = state.timezone),
            startDate = state.startDate,
            endTimestamp = state.endTime,
            boardList = state.boardListId,
            updatedAt = ZonedDateTime.now().toEpochSecond()
        )
    }

    /**
     * Any difference from the loaded task in repeat mode, metadata, time of day, start date, end
     * time or timezone counts as a schedule change. The metadata is compared through
     * hasChangedFor, with the newly chosen repeat mode passed in.
     */
    private fun isScheduleChanged(state: RepeatingTaskState): Boolean {
        val task = state.task
        return state.repeatMode != task.repeatMode ||
                state.metadata.hasChangedFor(state.repeatMode, task.metadata) ||
                state.secondsOfDay != task.secondsOfDay ||
                state.startDate != task.startDate ||
                state.endTime != task.endTimestamp ||
                state.timezone != task.metadata.timezone
    }

    /**
     * The order of checks matters. Leaving the screen is handled before any validation, so an
     * invalid draft can still be discarded. After that, an empty title is rejected, then an
     * invalid repetition, and only then is the task built.
     */
    private suspend fun save(action: RepeatingTaskEvent.SaveTask) {
        val state = getState()
        val title = action.title
        val description = action.description

        // When going back, ConfirmDiscard is posted only if hasChangesForUpdate reports changes
        // for the given text. Otherwise the editor exits at once.
        if (action.action == SaveAction.BACK_REQUESTED) {
            postEvent(if (state.hasChangesForUpdate(title, description)) RepeatingTaskEffect.ConfirmDiscard else RepeatingTaskEffect.Exit)
            return
        }

        // A title made only of whitespace is rejected like an empty one. The field key "title"
        // tells the view which input to mark.
        if (title.isBlank()) {
            postEvent(RepeatingTaskEffect.ShowError(resourceText(R.string.reminder_save_error_empty_title), "title"))
            return
        }

        // The validation error supplies its own message and field type, and both go straight into
        // ShowError.
        val error = state.metadata.validateForSave(state.repeatMode, state.metadata.weekly)
        if (error != null) {
            postEvent(RepeatingTaskEffect.ShowError(error.message, error.type))
            return
        }

        val task = buildTask(state, title, description)

        // A new task always goes through the use case with its tags. The created task returned by
        // the use case is what gets posted. On failure the use case's message is shown with an
        // empty field key.
        if (state.isCreateMode) {
            val (created, message) = usecase.createRepeatingTask(task, task.tags)
            if (created != null) {
                postEvent(RepeatingTaskEffect.Created(created))
                ResultBus.updateTimeline()
            } else {
                postEvent(RepeatingTaskEffect.ShowError(literalText(message), ""))
            }
            return
        }

        // A schedule change on a plain save only asks for confirmation, and a SaveTask with
        // SAVE_CONFIRMED passes this check. For example, moving the time of day and pressing done
        // posts ConfirmUpdate. Confirming then saves with keepSchedule set to false.
        val scheduleChanged = isScheduleChanged(state)
        if (scheduleChanged && action.action == SaveAction.SAVE_REQUESTED) {
            postEvent(RepeatingTaskEffect.ConfirmUpdate)
            return
        }

        // A recorded change marks the update as edited, which replaces the future tasks.
        val changes = mutableMapOf<String, Any?>()
        // Each entry records a field that differs from the loaded task. The schedule entry holds
        // the whole new metadata.
        if (scheduleChanged) changes["schedule"] = task.metadata
        if (task.reminders != state.task.reminders) changes["reminders"] = task.reminders
        if (task.checklist != state.task.checklist) changes["checklist"] = task.checklist
        if (task.boardList != state.task.boardList) changes["list_id"] = task.boardList

        // Tags are compared as sets. For example, old tags {a, b} and new tags {b, c} give added
        // {c} and removed {a}.
        val added = task.tags - state.task.tags
        val removed = state.task.tags - task.tags
        // keepSchedule is the opposite of scheduleChanged, so the use case keeps the schedule only
        // when none of the schedule fields changed.
        val (updated, message) = usecase.updateRepeatingTask(
            RepeatingTaskUpdate(task, changes),
            added,
            removed,
            !scheduleChanged
        )

        // A null task means the update failed. The state is left untouched, so the same save can
        // be retried.
        if (updated == null) {
            postEvent(RepeatingTaskEffect.ShowError(literalText(message), ""))
            return
        }

        ResultBus.updateTimeline()
        // A changed checklist exits with ReloadAndExit instead of Finished.
        postEvent(if (changes.containsKey("checklist")) RepeatingTaskEffect.ReloadAndExit else RepeatingTaskEffect.Finished)
    }

    /**
     * Deletes the task loaded into the state. On success the timeline refreshes and the editor
     * finishes, and otherwise the use case's message is shown.
     */
    private suspend fun delete() {
        val (deleted, message) = usecase.deleteRepeatingTask(getState().task)
        if (deleted) {
            ResultBus.updateTimeline()
            postEvent(RepeatingTaskEffect.Finished)
        } else {
            postEvent(RepeatingTaskEffect.ShowError(literalText(message), ""))
        }
    }
}
