package com.obnelor.reflog.features.reminders.details

import androidx.annotation.StringRes
import app.ui.util.emptyAsNull
import app.ui.util.resourceText
import com.obnelor.reflog.analytics.AnalyticsEvent2
import com.obnelor.reflog.analytics.EventLogger
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.bindSubscription
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.repository.ReminderRepository
import com.obnelor.reflog.datetime.nearestHour
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.reminders.ReminderAlarmManager
import com.obnelor.reflog.features.reminders.ReminderDefaults
import com.obnelor.reflog.features.reminders.ReminderMetadata
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.reminders.autoFixMode
import com.obnelor.reflog.features.reminders.createReminder
import com.obnelor.reflog.features.reminders.validateForSave
import com.obnelor.reflog.features.reminders.repeat.RepeatPanel
import com.obnelor.reflog.features.reminders.repeat.RepetitionState
import com.obnelor.reflog.features.tags.component.TagAction
import com.obnelor.reflog.features.tags.component.TagFilterState
import com.obnelor.reflog.features.tags.component.TagReducer
import com.obnelor.reflog.features.tags.component.toTagMap
import com.obnelor.reflog.features.user.preferences.UserPreferences
import com.xiayihui.tools.R
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

class RemindersViewModel(
    private val repository: ReminderRepository,
    private val reminderAlarmManager: ReminderAlarmManager,
    private val eventLogger: EventLogger,
    private val journeyLogger: UserPreferences
) : StateViewModel<ReminderDetailsState>(ReminderDetailsState()) {

    /**
     * Used by buildSchedule; stays MONDAY until a Load arrives.
     */
    private var firstDayOfWeek = DayOfWeek.MONDAY

    private val stateBinder = RepeatPanel.Reducer<ReminderDetailsState>(
        ReminderStateMapper, ReminderStateReducer
    )

    init {
        val onTagsSelected = { result: Set<MiniTag> ->
            dispatch(TagAction.RemoveTags(result))
        }
        val bus = ResultBus.shared
        // The same key is given to the callback so that it finishes the subscription it was
        // registered under.
        bindSubscription(bus.subscribe("tags_selected", TagsSelectedCallback(bus, onTagsSelected, true, "tags_selected")))
    }

    private fun showError(@StringRes message: Int, type: String) {
        postEvent(
            ReminderEffect.ValidationError(
                message = message.resourceText(),
                repeatMode = state.repeatMode,
                errorType = type
            )
        )
    }

    override fun handleAction(action: Action) {
        when (action) {
            is ReminderActions.Load -> {
                loadState(action.dayOfWeek, action.reminderId, action.details)
            }

            is ReminderActions.SetTime -> {
                // Seconds are always 0. The zone is captured when the time is picked, so the saved
                // schedule follows the zone the time was chosen in.
                val time = LocalTime.of(action.hour, action.minuteOfHour, 0)
                val tz = ZoneId.systemDefault()
                setState(state.copy(time = time, timezone = tz))
            }

            is RepeatPanel.Action -> {
                // The state is projected to RepetitionState, reduced, and written back into
                // repeatMode, metadata, startDate and endTime only.
                setState(stateBinder.reduce(state, action))
            }

            is ReminderActions.Submit -> {
                launch {
                    handleSubmit(action)
                }
            }

            is ReminderActions.Delete -> {
                launch {
                    checkAndDelete()
                }
            }

            is ReminderActions.Edit -> {
                setStateNow(
                    state.copy(
                        metadata = state.metadata.copy(weekly = action.weekly),
                        title = action.title,
                        description = action.description
                    )
                )
            }

            is ReminderActions.CreateNoteChanged -> {
                setState(state.copy(createNoteWhenDone = action.enabled))
            }

            is ReminderActions.ShowInTimelineChanged -> {
                setState(state.copy(showInTimeline = action.enabled))
            }

            is ReminderActions.Cancel -> {
                postEvent(ReminderEffect.Dismiss)
            }

            is TagAction -> {
                updateTags(action)
            }
        }
    }

    private fun loadState(firstDayOfWeek: DayOfWeek, reminderId: String?, details: ReminderDetails?) {
        // Stored before the early returns so buildSchedule always uses the first day of the latest
        // Load.
        this.firstDayOfWeek = firstDayOfWeek

        // Ids are compared with empty treated as null, so a new reminder and a Load without an id
        // count as the same reminder. loading is set to true by the new-reminder path and by a
        // successful lookup, so a repeated Load keeps the current edits instead of resetting them.
        val sameReminder = state.reminder.reminderId.emptyAsNull() == reminderId?.emptyAsNull()
        if (sameReminder && state.loading) {
            return
        }

        if (reminderId != null) {
            launch {
                loadReminder(reminderId)
            }
            return
        }

        // The day of month is seeded from tomorrow, e.g. on the 31st of a month the set becomes
        // {1}.
        val defaultDate = LocalDate.now().plusDays(1)
        val time = LocalTime.now().nearestHour()

        val defaultMetadata = ReminderMetadata.createDefault().copy(daysOfMonth = setOf(defaultDate.dayOfMonth))
        setState(state.copy(
            loading = true,
            metadata = defaultMetadata,
            time = time,
            createNoteWhenDone = true,
            tagFilter = TagFilterState(loading = true),
            title = details?.title ?: ""
        ))
    }

    private fun updateTags(action: TagAction) {
        setState(state.copy(tagFilter = TagReducer.reduce(state.tagFilter, action)))
    }

    private fun onSaved(reminder: Reminder2) {
        reminderAlarmManager.reschedule(reminder)
    }

    private suspend fun createReminder(title: String, description: String, weekly: List<Int>) {

        val confirmedMetadata = buildSchedule(weekly)

        val reminder = withNextTrigger(Reminder2(
                reminderId = "",
                title = title,
                description = description,
                repeatMode = state.repeatMode,
                secondsOfDay = state.time,
                metadata = confirmedMetadata,
                tags = state.tagFilter.selectedTags.values.toSet(),
                enabled = true,
                startDate = state.startDate,
                endTimestamp = state.endTime,
                createdAt = ZonedDateTime.now(),
                updatedAt = ZonedDateTime.now(),
                createNoteWhenDone = state.createNoteWhenDone,
                isDeleted = false,
                showInTimeline = state.showInTimeline,
                skipSync = false
            )
        )

        // Excluded and required tags are passed separately from the selected tags stored on the
        // reminder.
        val saved = repository.createOrUpdateReminder(reminder, state.tagFilter.excludedTags.values.toSet(), state.tagFilter.requiredTags.values.toSet()) ?: return
        postEvent(ReminderEffect.Created(saved))
        onSaved(saved)

        // Runs only after save returns; if save throws, no event is posted and nothing is logged.
        eventLogger.log(AnalyticsEvent2.reminderCreated(saved.repeatMode.key, saved.metadata.interval))
        journeyLogger.setReminderSettings(saved)
        ResultBus.clearDefault()
    }

    /**
     * Only the repeat mode is changed, normalized against the confirmed metadata.
     */
    private fun withNextTrigger(reminder: Reminder2): Reminder2 {
        return reminder.copy(
            repeatMode = reminder.metadata.autoFixMode(reminder.repeatMode)
        )
    }

    private suspend fun saveReminder(title: String, description: String, weekly: List<Int>) {
        val reminder = state.reminder
        // An update needs an existing id; with an empty id this returns without posting any event.
        if (reminder.reminderId.isEmpty()) {
            return
        }

        // A failed check dismisses the screen rather than showing an error. handleSubmit has
        // already checked the title and the schedule before this point.
        if (!ReminderValidator.isValid(state, title, description, weekly)) {
            postEvent(ReminderEffect.Dismiss)
            return
        }

        val confirmedMetadata = buildSchedule(weekly)

        val updatedReminder = withNextTrigger(reminder.copy(
            title = title,
            description = description,
            repeatMode = state.repeatMode,
            secondsOfDay = state.time,
            metadata = confirmedMetadata,
            tags = state.tagFilter.selectedTags.values.toSet(),
            startDate = state.startDate,
            endTimestamp = state.endTime,
            updatedAt = ZonedDateTime.now(),
            createNoteWhenDone = state.createNoteWhenDone,
            isDeleted = false,
            showInTimeline = state.showInTimeline
        ))

        val saved = repository.createOrUpdateReminder(updatedReminder, state.tagFilter.excludedTags.values.toSet(), state.tagFilter.requiredTags.values.toSet()) ?: return
        onSaved(updatedReminder)

        postEvent(ReminderEffect.Updated(saved))
        eventLogger.log(AnalyticsEvent2.reminderUpdated(saved.repeatMode.key, saved.metadata.interval))

        ResultBus.clearDefault()
    }

    private suspend fun loadReminder(reminderId: String) {
        val reminder = withIo { repository.loadReminder(reminderId) }

        if (reminder != null) {
            var metadata = reminder.metadata
            // For DAILY reminders the weekly list in editor state is replaced by the defaults; the
            // stored reminder keeps its own list until saved.
            if (reminder.repeatMode == RepeatMode.DAILY) {
                metadata = metadata.copy(weekly = ReminderDefaults.defaultWeekly())
            }

            setState(state.copy(
                mode = ReminderEditMode.EDIT,
                loading = true,
                reminder = reminder,
                metadata = metadata,
                time = reminder.secondsOfDay,
                repeatMode = reminder.repeatMode,
                createNoteWhenDone = reminder.createNoteWhenDone,
                showInTimeline = reminder.showInTimeline,
                tagFilter = state.tagFilter.copy(loading = true, selectedTags = reminder.tags.toTagMap()),
                startDate = reminder.startDate,
                endTime = reminder.endTimestamp,
                timezone = metadata.timezone
            ))
        } else {
            // A missing reminder leaves loading untouched, so a later Load for the same id is not
            // skipped. INVALID marks the repeat mode as unusable.
            setState(state.copy(
                mode = ReminderEditMode.EDIT,
                reminder = createReminder(0),
                repeatMode = RepeatMode.INVALID
            ))
        }
    }

    private suspend fun handleSubmit(action: ReminderActions.Submit) {
        // The finish path only validates and posts Complete or Dismiss; nothing is saved here.
        if (action.finish) {
            if (ReminderValidator.isValid(state, action.title, action.description, action.weekdays)) {
                postEvent(ReminderEffect.Complete)
            } else {
                postEvent(ReminderEffect.Dismiss)
            }
        } else {
            val title = action.title
            val description = action.description
            val weekly = action.weekdays

            // Checks run in order: blank title first, then the schedule. The first failure posts
            // one error and stops the save.
            if (title.isBlank()) {
                showError(R.string.reminder_save_error_empty_title, "title")
                return
            }

            val validationError = state.metadata.validateForSave(state.repeatMode, weekly) ?: ReminderValidator.endDateError(state)
            if (validationError != null) {
                postEvent(ReminderEffect.ValidationError(
                    message = validationError.message,
                    repeatMode = state.repeatMode,
                    errorType = validationError.type
                ))
                return
            }

            // Any mode other than CREATE updates the loaded reminder.
            if (state.mode == ReminderEditMode.CREATE) {
                createReminder(title, description, weekly)
            } else {
                saveReminder(title, description, weekly)
            }
        }
    }

    /**
     * The schedule is rebuilt from the current mode, metadata and timezone, so edits made in the
     * repeat panel take effect here.
     */
    private fun buildSchedule(weekly: List<Int>): ReminderMetadata {
        return ReminderMetadata.createForMode(
            state.repeatMode,
            firstDayOfWeek,
            weekly,
            state.metadata,
            state.timezone
        )
    }

    private suspend fun checkAndDelete() {
        // Without an id nothing is cancelled, deleted or posted.
        if (state.reminder.reminderId.isEmpty()) {
            return
        }

        // The alarm is cancelled before the row is deleted.
        reminderAlarmManager.cancelAlarm(state.reminder)
        repository.deleteReminder(state.reminder)
        eventLogger.log(AnalyticsEvent2.reminderDeleted(state.repeatMode.key, state.reminder.skipSync))
        postEvent(ReminderEffect.Deleted(state.reminder.reminderId))
        ResultBus.clearDefault()
    }

    private object ReminderStateMapper : (ReminderDetailsState) -> RepetitionState {
        override fun invoke(reminderState: ReminderDetailsState): RepetitionState {
            return RepetitionState(reminderState.repeatMode, reminderState.metadata, reminderState.startDate, reminderState.endTime)
        }
    }

    private object ReminderStateReducer : (ReminderDetailsState, RepetitionState) -> ReminderDetailsState {
        override fun invoke(reminderState: ReminderDetailsState, repetitionState: RepetitionState): ReminderDetailsState {
            return reminderState.copy(
                repeatMode = repetitionState.mode,
                metadata = repetitionState.metadata,
                startDate = repetitionState.startTime,
                endTime = repetitionState.endTime
            )
        }
    }

    // Forwards a result posted on the bus when it is a set of tags, then optionally finishes the key.
    private class TagsSelectedCallback(
        private val bus: ResultBus,
        private val onTags: (Set<MiniTag>) -> Unit,
        private val finishAfter: Boolean,
        private val key: String
    ) : (Any) -> Unit {
        /**
         * Only the outer type is checked: any Set is passed on as Set<MiniTag>. Results that are
         * not a Set are ignored and the key is not finished.
         */
        @Suppress("UNCHECKED_CAST")
        override fun invoke(result: Any) {
            if (result is Set<*>) {
                onTags.invoke(result as Set<MiniTag>)
                if (finishAfter) {
                    bus.finish(key)
                }
            }
        }
    }
}
