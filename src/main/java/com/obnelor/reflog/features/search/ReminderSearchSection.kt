/*
 * Fills one search-pager section with reminder results: each SearchState update is turned into
 * rows, which are drawn with the reminder config, and the empty view follows whether any reminders
 * matched.
 */
package com.obnelor.reflog.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.reminders.list.ReminderListController

class ReminderSearchSection(view: ViewGroup, data: LiveData<SearchState>, openReminder: (Reminder2) -> Unit, toggleReminder: (Reminder2) -> Unit): SearchSectionHolder(view, data) {

    private val reminderList = ReminderListController(view.context,
            recyclerView,
            true,
            ReminderOpenCallback(openReminder)::onClick,
            toggleReminder)

    override fun onStateChanged(state: SearchState) {
        val items = reminderList.buildItems(state.reminders)
        reminderList.updateItems(state.reminderConfig, items)
        updateEmptyState(state.reminders.isEmpty(), state)
    }

    /**
     * Adapts the list controller's click callback, which takes a reminder and a row index, to the
     * one-argument open callback by dropping the index.
     */
    private class ReminderOpenCallback(private val openReminder: (Reminder2) -> Unit) {
        fun onClick(reminder: Reminder2, index: Int) = openReminder(reminder)
    }
}
