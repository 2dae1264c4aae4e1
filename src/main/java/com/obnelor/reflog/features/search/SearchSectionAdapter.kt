package com.obnelor.reflog.features.search

import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteFactory
import com.obnelor.reflog.features.note.dates.ListTask

/**
 * The results component's name for SearchAdapter.
 */
typealias SearchSectionAdapter = SearchAdapter

/**
 * The selected rows of a result tab, as notes for the bulk actions.
 */
fun NoteFactory.filterByIds(items: List<ListTask>, ids: Set<String>): List<Note2> {
    return filterByIds(items.map { it.note }, ids)
}
