/*
 * Supplies the unplanned-notes list to the list view model. It loads the repository's Unplanned
 * query, keeps only LOG notes without a timestamp, sorts them by the chosen order and locale, and
 * joins each note with its board. The sort mode is the only parameter the provider keeps. It is
 * read from and written to shared preferences under one key, so it lasts between visits, while
 * setParams ignores what it gets.
 */
package com.obnelor.reflog.features.note.unplanned

import app.ui.util.literalText
import app.ui.util.resourceText
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.core.db.repository.NoteQuery
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.dates.Labeled
import com.obnelor.reflog.features.note.dates.NoteStateChecker
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.selection.SelectionAction
import com.obnelor.reflog.widgets.selection.SelectionActionSets
import com.xiayihui.tools.R
import java.util.Locale

/**
 * Notes with no date, sorted by the stored sort option.
 */
class UnplannedNotesProvider : TaskListProvider {

    private val sortKey = "unplanned_notes_sort_option"

    override fun getFilters(): List<SelectionAction> = SelectionActionSets.INSTANCE.getTaskAndPinActions()

    override fun getEmptyState(): EmptyPageInfo {
        return EmptyPageInfo(
                title = resourceText(R.string.unplanned_notes_empty_page_title),
                message = literalText(""),
                icon = R.drawable.ic_undraw_organizing_projects_0p9a)
    }

    override fun getSourceType(): UnplannedListType = UnplannedListType.NOTES

    override fun setParams(params: Map<String, Any?>) {
    }

    override fun getIntParam(key: String): Int? {
        // Any other key answers null, so the view model falls back to the sort order in its state.
        return if (key == "sort_mode") SharedPreferencesSettings.get().getInt(sortKey, 0) else null
    }

    override fun setIntParam(key: String, param: Int) {
        // Writes to other keys are dropped without notice.
        if (key == "sort_mode") {
            SharedPreferencesSettings.get().putInt(sortKey, param)
        }
    }

    override suspend fun filterAndSort(notes: List<Note2>, boards: Map<String, Board>, sortMode: NoteSortOrder, locale: Locale, params: Map<String, Any?>): List<Labeled> {
        // Only LOG-type notes that have no timestamp become rows, whatever the query returned.
        val filtered = notes.filter { it.type == NoteType.LOG && it.timestamp == null }
        // Sorting runs before grouping, and group keeps that order, so rows come out in sorted
        // order.
        return NoteStateChecker.group(filtered.sortWithOrder(sortMode, locale), boards)
    }

    override suspend fun loadNotes(noteRepository: NoteRepository, params: Map<String, Any?>): List<Note2> {
        return noteRepository.loadNotes(NoteQuery.Unplanned)
    }
}
