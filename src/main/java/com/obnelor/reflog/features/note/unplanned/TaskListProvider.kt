/*
 * Contract for sources of unplanned task lists. A provider receives its params, loads notes from
 * the repository, and turns them into Labeled rows, alongside its filters, empty state and source
 * type. By default getParam and getIntParam return null and setIntParam does nothing.
 * BoardListCompletedProvider needs setParams to be called before loadNotes.
 */
package com.obnelor.reflog.features.note.unplanned

import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.dates.Labeled
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.selection.SelectionAction
import java.util.Locale

interface TaskListProvider {
    fun getFilters(): List<SelectionAction>

    fun getEmptyState(): EmptyPageInfo

    fun getSourceType(): UnplannedListType

    /**
     * The implementations shown read their params here rather than from the params arguments of
     * the suspend methods.
     */
    fun setParams(params: Map<String, Any?>)

    fun getParam(key: String): Any? {
        return null
    }

    fun getIntParam(key: String): Int? {
        return null
    }

    fun setIntParam(key: String, param: Int) {

    }

    suspend fun filterAndSort(notes: List<Note2>, boards: Map<String, Board>, sortMode: NoteSortOrder, locale: Locale, params: Map<String, Any?>): List<Labeled>

    suspend fun loadNotes(noteRepository: NoteRepository, params: Map<String, Any?>): List<Note2>
}
