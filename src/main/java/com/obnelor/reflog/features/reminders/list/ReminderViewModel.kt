/*
 * Drives the reminder list: Load reads the repeating reminders, ToggleReminder passes one to the
 * toggle use case and merges the result into the items, and Reset returns to the initial state.
 * Load and toggle both recompute scheduledTime over the whole item list. load compares the new ids
 * with the previous state's ids before it posts.
 */
package com.obnelor.reflog.features.reminders.list

import com.obnelor.reflog.analytics.EventLogger
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.repository.ReminderRepository
import com.obnelor.reflog.features.reminders.ReminderActions
import com.obnelor.reflog.features.reminders.ReminderScheduledTimeUseCase
import com.obnelor.reflog.features.reminders.ReminderToggleUseCase

/**
 * State of the reminder list: the reminders that are not deleted with their next scheduled times.
 * A reload that finds fewer reminders than before reports the removal once.
 */
class ReminderViewModel(
    private val repository: ReminderRepository,
    reminderActions: ReminderActions,
    eventLogger: EventLogger
) : StateViewModel<ReminderListState>(ReminderListState()) {

    private val toggleUseCase = ReminderToggleUseCase(repository, reminderActions, eventLogger)

    override fun handleAction(action: Action) {
        when (action) {
            is ReminderListEvent.Load -> launch { load() }
            is ReminderListEvent.ToggleReminder -> launch {
                val updated = toggleUseCase.toggleReminder(action.reminder)
                // The state is read again after the toggle suspends, so anything posted in the
                // meantime is kept.
                val items = getState().items.addOrUpdateReminder(updated)
                postState(getState().copy(items = items, scheduledTime = ReminderScheduledTimeUseCase.calculateScheduledTime(items)))
            }
            is ReminderListEvent.Reset -> postState(ReminderListState())
        }
    }

    private suspend fun load() {
        // Read before the database query, so the comparison is with what the list showed before
        // this load.
        val previous = getState()
        val items = repository.getRepeatingReminders().filter { !it.isDeleted }
        val scheduled = ReminderScheduledTimeUseCase.calculateScheduledTime(items)

        val ids = items.map { it.reminderId }.toSet()
        // On the first load nothing counts as removed. With earlier ids {a, b} and now {b, c}, a
        // is missing, so the event is posted even though the count did not drop.
        if (previous.initialized && previous.items.any { it.reminderId !in ids }) {
            postEvent(ReminderListItem.EmptyListItem)
        }

        // Setting initialized here turns on the removal check for later loads.
        postState(ReminderListState(initialized = true, items = items, scheduledTime = scheduled))
    }
}
