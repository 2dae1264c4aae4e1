package com.obnelor.reflog.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.obnelor.reflog.features.note.dates.NoteActionListener

/**
 * The tasks tab. Its bulk actions apply to the task results.
 */
class SearchTasksListHolder(view: ViewGroup, data: LiveData<SearchState>, bulkSelection: SearchCallbacks, callback: NoteActionListener) : SearchListHolder(view, data, bulkSelection, callback) {

    override fun onStateChanged(state: SearchState) {
        adapter.setItems(state.tasks)
        updateEmptyState(state.tasks.isEmpty(), state)
    }
}
