/*
 * Provider that yields nothing. It has no filters, loadNotes and filterAndSort return empty lists
 * whatever they are given, and setParams ignores its input.
 */
package com.obnelor.reflog.features.note.unplanned

import app.ui.util.literalText
import app.ui.util.resourceText
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.dates.Labeled
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.selection.SelectionAction
import com.xiayihui.tools.R
import java.util.Locale

class EmptyTasksProvider: TaskListProvider {

    override fun getFilters(): List<SelectionAction> {
        return emptyList()
    }

    override fun getSourceType(): UnplannedListType {
        return UnplannedListType.TASKS
    }

    /**
     * The empty state uses the generic request-error title with a blank message.
     */
    override fun getEmptyState(): EmptyPageInfo {
        return EmptyPageInfo(
            title = resourceText(R.string.generic_request_error_message),
            message = literalText(""),
            icon = R.drawable.ic_undraw_organizing_projects_0p9a
        )
    }

    override fun setParams(params: Map<String, Any?>) {

    }

    override suspend fun filterAndSort(
        notes: List<Note2>,
        boards: Map<String, Board>,
        sortMode: NoteSortOrder,
        locale: Locale,
        params: Map<String, Any?>
    ): List<Labeled> {
        // Sort mode, boards and params are all ignored here.
        return emptyList()
    }

    override suspend fun loadNotes(noteRepository: NoteRepository, params: Map<String, Any?>): List<Note2> {
        return emptyList()
    }
}
