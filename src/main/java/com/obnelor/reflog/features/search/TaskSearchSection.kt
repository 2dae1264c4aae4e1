/*
 * Fills one search-pager section with repeating-task results: each SearchState update is built
 * into rows using the repeating-task config, and the empty view follows whether any matched.
 */
package com.obnelor.reflog.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.obnelor.reflog.features.task.repeating.list.RecyclerViewComponent

class TaskSearchSection(view: ViewGroup, data: LiveData<SearchState>, openTask: (String) -> Unit) : SearchSectionHolder(view, data) {

    private val taskList = RecyclerViewComponent(view.context,
        recyclerView, openTask)

    override fun onStateChanged(state: SearchState) {
        val items = taskList.buildItems(state.repeatingTasks, state.repeatingTaskConfig)
        taskList.updateItems(items)
        updateEmptyState(state.repeatingTasks.isEmpty(), state)
    }
}
