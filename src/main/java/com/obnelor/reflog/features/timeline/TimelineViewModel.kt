/*
 * Drives the timeline screen. Actions from the UI change the TimelineState, and every change that
 * needs data goes through load, which fetches from TimelineStrategy, builds rows with
 * TimelineBuilder and posts the new state with a diff against the rows already shown. load sets
 * the target state at once and fills in the items later in a coroutine; loadGeneration lets only
 * the newest load post its result. Writes (task toggle, checklist edits, bulk actions) run in a
 * coroutine and then reload the current state. Scrolling only changes selectedDate, except
 * overscroll, which widens the window.
 */
package com.obnelor.reflog.features.timeline

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.repository.DbBoardRepository
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.calendar.DateSelection
import com.obnelor.reflog.features.calendar.SelectionSource
import com.obnelor.reflog.features.note.NoteFactory
import com.obnelor.reflog.features.note.dates.BulkAction
import com.obnelor.reflog.features.note.dates.BulkActionHandler
import com.obnelor.reflog.features.timeline.actions.DayModeChanged
import com.obnelor.reflog.features.timeline.actions.ShowCompletedTasksChanged
import com.obnelor.reflog.features.timeline.agenda.TimelineBuildConfig
import com.obnelor.reflog.features.timeline.agenda.TimelineBuilder
import com.obnelor.reflog.features.timeline.agenda.TimelineDiffCalculator
import org.threeten.bp.LocalDate
import java.util.concurrent.atomic.AtomicInteger

/**
 * The timeline: a window of days (7 back, 14 ahead at first, growing by 14 days at either end on
 * overscroll), or one day at a time in day mode.
 */
internal class TimelineViewModel(
    private val strategy: TimelineStrategy,
    private val builder: TimelineBuilder
) : StateViewModel<TimelineState>(TimelineState()) {

    private val diffCalculator = TimelineDiffCalculator()
    /**
     * Incremented by every load, so an older load that finishes late can tell it has been
     * superseded.
     */
    private val loadGeneration = AtomicInteger()
    private val bulkActionHandler by lazy { BulkActionHandler(DbNoteRepository.create(), DbBoardRepository.create()) }

    override fun handleAction(action: Action) {
        when (action) {
            is TimelineAction.Init -> {
                // The window runs from today minus 7 to today plus 14, and the list is asked to
                // scroll to today once loading is done (load skips this in day mode).
                val today = LocalDate.now()
                load(state.copy(
                    dayMode = action.dayMode,
                    selectedDate = today,
                    startDate = today.minusDays(DAYS_BEFORE),
                    endDate = today.plusDays(DAYS_AFTER)
                ), scrollTo = today)
            }
            is TimelineAction.Reload -> {
                // a reload reads the calendar events and their done statuses again
                strategy.clearCaches()
                // Reloads with the current state, keeping the window and the selected date.
                load(state)
            }
            is TimelineAction.DateSelected -> selectDate(action.selection)
            is TimelineAction.SelectDate -> selectDate(action.selection)
            is TimelineAction.ScrollTo -> onScrolledTo(action.position)
            is TimelineAction.ScrollUp -> {
                // Ignored in day mode and until a load has finished. For example, a start of Mar 1
                // becomes Feb 16. A null startDate stays null, and load then falls back to today
                // minus DAYS_BEFORE.
                if (!state.dayMode && state.loaded) {
                    load(state.copy(startDate = state.startDate?.minusDays(PAGE_DAYS)))
                }
            }
            is TimelineAction.ScrollDown -> {
                if (!state.dayMode && state.loaded) {
                    load(state.copy(endDate = state.endDate?.plusDays(PAGE_DAYS)))
                }
            }
            is TimelineAction.OpenNote -> {
                // Only a request with open set to false toggles the task here; open set to true
                // does nothing in this view model.
                if (!action.open) {
                    toggleTask(action.noteId)
                }
            }
            is TimelineAction.ChecklistItemUpdate -> launch {
                // The checkbox flips the row's current checked value, and a given title is saved
                // in the same write.
                strategy.updateChecklistItem(action.item, !action.item.checked, action.title)
                load(state)
            }
            is TimelineAction.ChecklistTitleUpdate -> launch {
                // Keeps the row's checked value, so only the title changes, along with the
                // timestamps that updateChecklistItem sets.
                strategy.updateChecklistItem(action.item, action.item.checked, action.title)
                load(state)
            }
            is TimelineAction.DeleteChecklistItem -> launch {
                strategy.deleteChecklistItem(action.item)
                load(state)
            }
            is DayModeChanged -> {
                strategy.setDayMode(action.enabled)
                // Falls back to today when no date is selected. Reset is posted before the new
                // load starts.
                val date = state.selectedDate ?: LocalDate.now()
                postEvent(TimelineEvent.Reset)
                load(state.copy(dayMode = action.enabled), scrollTo = date)
            }
            is ShowCompletedTasksChanged -> {
                // Saved first, because load reads the config through strategy.getConfig.
                strategy.setShowCompletedTasks(action.show)
                load(state)
            }
            is BulkAction -> launch {
                bulkActionHandler.processAction(action)
                load(state)
            }
        }
    }

    /**
     * The board lists a bulk "move to list" offers.
     */
    suspend fun awaitUpdates(): List<BoardList2> = withIo { DbBoardRepository.create().getActiveBoardLists() }

    private fun toggleTask(noteId: String) {
        // Works from the notes of the last finished load; a note that is not there is ignored. The
        // new value is the opposite of whether the note is DONE, so any status other than DONE
        // becomes DONE.
        val note = state.notes.firstOrNull { it.id == noteId } ?: return
        launch {
            strategy.setTaskDone(noteId, note.taskStatus != com.obnelor.reflog.features.note.NoteStatus.DONE)
            load(state)
        }
    }

    private fun selectDate(selection: DateSelection) {
        val date = selection.date
        val current = state
        // Only a timeline swipe scrolls without animation.
        val animate = selection.source != SelectionSource.TIMELINE_SWIPE
        if (current.dayMode) {
            // In day mode any date is loaded directly, and no scroll event is posted.
            load(current.copy(selectedDate = date))
            return
        }

        val start = current.startDate
        val end = current.endDate
        // For example, with a window of Mar 1 to Mar 22 and the date Apr 10, the end moves to Apr
        // 24 and the start stays Mar 1. The window grows on that side only, and the scroll that
        // follows is not animated.
        if (start == null || end == null || date < start || date > end) {
            // Outside the loaded days: the window is moved to the date.
            load(current.copy(
                selectedDate = date,
                startDate = if (start == null || date < start) date.minusDays(DAYS_BEFORE) else start,
                endDate = if (end == null || date > end) date.plusDays(DAYS_AFTER) else end
            ), scrollTo = date, animate = false)
        } else {
            // Inside the window nothing is reloaded; headers is set to null because the items stay
            // the same.
            postState(current.copy(selectedDate = date, headers = null))
            postEvent(TimelineEvent.ScrollToDate(date, animate))
        }
    }

    /**
     * The day of the header at or above the top row becomes the selected date.
     */
    private fun onScrolledTo(position: Int) {
        if (state.dayMode) {
            return
        }
        val items = state.items
        // Starts at the position, clamped to the last row, and walks up to the nearest day header.
        // With an empty list or a negative position the loop does not run.
        var index = minOf(position, items.size - 1)
        while (index >= 0) {
            val item = items[index]
            if (item is TimelineItem.DayHeaderItem) {
                if (item.date != state.selectedDate) {
                    postState(state.copy(selectedDate = item.date, headers = null))
                }
                return
            }
            index--
        }
    }

    private fun load(target: TimelineState, scrollTo: LocalDate? = null, animate: Boolean = false) {
        // The target is set at once, before its data arrives, so the next action builds on the new
        // window and the new selectedDate.
        setState(target)
        val generation = loadGeneration.incrementAndGet()
        launch {
            val today = LocalDate.now()
            val config = strategy.getConfig()
            val selected = target.selectedDate ?: today
            // Day mode loads only the selected day; otherwise a null end falls back to today minus
            // 7 or today plus 14.
            val start = if (target.dayMode) selected else target.startDate ?: today.minusDays(DAYS_BEFORE)
            val end = if (target.dayMode) selected else target.endDate ?: today.plusDays(DAYS_AFTER)

            val data = strategy.load(start, end, config)
            val buildConfig = TimelineBuildConfig(start, end, config, strategy.isMoveCompletedChecklistToBottom())

            val items = if (target.dayMode) {
                builder.getItemsForDate(data, selected, buildConfig)
            } else {
                builder.getUpcomingItems(data, buildConfig)
            }

            // Only dated notes count, alongside reminders, events and repeating tasks, so a load
            // holding only undated notes leaves anyItems false.
            val anyItems = data.notes.notes.any { NoteFactory.getDate(it) != null } ||
                    data.reminders.reminders.isNotEmpty() || data.events.isNotEmpty() || data.repeatingTasks.isNotEmpty()

            // The check comes after fetching and building, just before the state is posted.
            if (generation != loadGeneration.get()) {
                return@launch
            }
            // The diff is taken against the state as it is now, which may have changed after the
            // target was set.
            val previous = state
            val diff = diffCalculator.calculateDiff(previous.items, items)
            // startDate and endDate are copied from the target and can stay null, while
            // selectedDate gets the resolved day.
            postState(previous.copy(
                loaded = true,
                dayMode = target.dayMode,
                selectedDate = selected,
                startDate = target.startDate,
                endDate = target.endDate,
                items = items,
                headers = diff,
                notes = data.notes.notes,
                summary = TimelineState.Summary(items.size, anyItems)
            ))

            // In day mode no scroll event is posted, even when a date was given.
            if (scrollTo != null && !target.dayMode) {
                postEvent(TimelineEvent.ScrollToDate(scrollTo, animate))
            }
        }
    }

    companion object {
        const val DAYS_BEFORE = 7L
        const val DAYS_AFTER = 14L
        const val PAGE_DAYS = 14L
    }
}

/**
 * Ignores modelClass and always returns a TimelineViewModel.
 */
internal class TimelineViewModelFactory(
    private val strategy: TimelineStrategy,
    private val builder: TimelineBuilder
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return TimelineViewModel(strategy, builder) as T
    }
}
