/*
 * Fills the shared note list section with the notes from each search state and shows the empty
 * state when there are none. Layout, selection and fab handling come from SearchListHolder.
 */
package com.obnelor.reflog.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.obnelor.reflog.features.note.dates.NoteActionListener

class SearchNotesListHolder(view: ViewGroup, data: LiveData<SearchState>, bulkSelection: SearchCallbacks, callback: NoteActionListener): SearchListHolder(view, data, bulkSelection, callback) {

    override fun onStateChanged(state: SearchState) {
        adapter.setItems(state.notes)
        updateEmptyState(state.notes.isEmpty(), state)
    }

}
