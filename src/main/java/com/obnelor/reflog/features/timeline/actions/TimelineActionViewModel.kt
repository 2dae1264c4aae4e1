/*
 * Turns timeline actions into state and one-shot effects. A reload reads the launch count, stored
 * counts and the user's latest board list in a coroutine, then posts one new state. Creating an
 * item either posts navigation straight away or, for reminders and repeating tasks, a premium gate
 * whose free-limit flag comes from the counts in the current state. Until the first reload
 * finishes those counts stay at -1, which passes the under-three check.
 */
package com.obnelor.reflog.features.timeline.actions

import app.router.Screen
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.bookmarks.list.BookmarkListScreen
import com.obnelor.reflog.features.note.NoteExtras
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.reminders.details.ReminderDetailPath
import com.obnelor.reflog.features.reminders.details.ReminderDetails
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskDetailPath
import com.obnelor.reflog.features.user.preferences.UserPreferences
import com.obnelor.reflog.datetime.exhaustive

class TimelineActionViewModel(private val repository: TimelineActionsRepository, private val journeyLogger: UserPreferences): StateViewModel<TimelineActionState>(TimelineActionState()) {

    /**
     * Picks the destination per item type; notes, tasks and bookmarks get the board item's date
     * and time when one is given, else null.
     */
    private fun handleCreateMode(mode: TimelineItemType, timestamp: BoardItem?) {
        when (mode) {
            TimelineItemType.BOARD_LIST -> {

            }
            TimelineItemType.NOTE -> {
                emitNavigate(NoteRoute(extras = NoteExtras(type = NoteType.LOG, date = timestamp?.date, time = timestamp?.time)))
            }
            TimelineItemType.TASK -> {
                emitNavigate(NoteRoute(extras = NoteExtras(type = NoteType.TASK, date = timestamp?.date, time = timestamp?.time)))
            }
            TimelineItemType.BOOKMARK -> {
                emitNavigate(BookmarkListScreen(timestamp?.date, timestamp?.time))
            }
            TimelineItemType.REMINDER -> {
                // withinFreeLimit is true while fewer than three are counted, so 2 gives true and
                // 3 gives false; the gate carries the new-reminder detail screen either way.
                postEvent(TimelineActionEffect.PremiumGate(AddOnPrompt.REMINDERS, state.totalReminders < 3, ReminderDetailPath(null, ReminderDetails(createNew = true))))
            }
            TimelineItemType.REPEATING_TASK -> {
                postEvent(TimelineActionEffect.PremiumGate(AddOnPrompt.REPEATING_TASKS, state.totalRepeatingTasks < 3, RepeatingTaskDetailPath()))
            }
        }.exhaustive
    }

    private fun emitNavigate(path: Screen<*>) {
        postEvent(TimelineActionEffect.NavigateTo(path))
    }

    private fun reload() {
        launch {
            // The state is captured before the suspending reads and the result is a copy of it, so
            // only the listed fields change and timestamp keeps its first value.
            val snapshot = state

            val totalLaunch = journeyLogger.getLaunchCount()

            val totalReminders = repository.countRepeatingReminders()
            val totalRTasks = repository.countRepeatingTasks()

            // Shown once any active list exists or after more than two launches, so a launch count
            // of 3 is enough on its own.
            val showPlanCta = when {
                repository.activeListsCount() > 0 -> true
                totalLaunch > 2 -> true
                else -> false
            }

            // Enabled when any bookmark exists, or from a launch count above 4.
            val showBookmarks = when {
                repository.bookmarksCount() > 0 -> true
                totalLaunch > 4 -> true
                else -> false
            }


            // Without a user id the lookup is skipped and latestBoardList becomes null.
            val latestBoardList = journeyLogger.getUserId()?.let {
                repository.loadBoardList(it)
            }

            postState(snapshot.copy(
                    initialized = true,
                    totalReminders = totalReminders,
                    totalRepeatingTasks = totalRTasks,
                    showBookmarks = showBookmarks,
                    showPlanCta = showPlanCta,
                    latestBoardList = latestBoardList
            ))
        }
    }

    /**
     * ReloadRequested must have completed before creation gating sees real counts.
     */
    override fun handleAction(action: Action) {
        when (action) {
            is TimelineActionEvent.ReloadRequested -> reload()
            is TimelineActionEvent.CreateNewItemFab -> handleCreateMode(action.mode, action.timestamp)
        }
    }
}
