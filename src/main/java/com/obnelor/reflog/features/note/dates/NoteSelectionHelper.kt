package com.obnelor.reflog.features.note.dates

import com.obnelor.reflog.widgets.selection.SelectionPredicate

/**
 * Limits selection to note rows, so headers can never be selected.
 */
class NoteSelectionHelper(private val adapter: NotesAdapter): SelectionPredicate<String>() {
    override fun canSelectPosition(position: Int): Boolean {
        return adapter.getItem(position) is ListTask
    }

    override fun canSelectKey(key: String): Boolean {
        // An empty key is always accepted; otherwise only note rows can be selected.
        if (key.isEmpty()) {
            return true
        }
        // A label missing from the list gives -1 and is rejected.
        val index = adapter.indexOfKey(key)
        return index >= 0 && adapter.getItem(index) is ListTask
    }

}
