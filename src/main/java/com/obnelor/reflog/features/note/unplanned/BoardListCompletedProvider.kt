/*
 * Supplies the completed tasks of one board list. setParams stores the list_id, loadNotes queries
 * the repository for that list's completed notes, and filterAndSort keeps done tasks of the same
 * list, orders them by completion time and groups them through NoteStateChecker. loadNotes depends
 * on setParams having run first, because it reads the stored listId rather than its params
 * argument.
 */
package com.obnelor.reflog.features.note.unplanned

import app.ui.util.emptyAsNull
import app.ui.util.literalText
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.core.db.repository.queries.ListNotesQuery
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.dates.Labeled
import com.obnelor.reflog.features.note.dates.NoteStateChecker
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.selection.SelectionAction
import com.obnelor.reflog.widgets.selection.SelectionActionSets
import com.xiayihui.tools.R
import java.util.Locale

class BoardListCompletedProvider: TaskListProvider {

    /**
     * Stays null until setParams receives a String under "list_id". A missing or non-string value
     * keeps the previous id.
     */
    private var listId: String? = null

    override fun getFilters(): List<SelectionAction> {
        return SelectionActionSets.INSTANCE.getNoteActions()
    }

    override fun getEmptyState(): EmptyPageInfo {
        return EmptyPageInfo(
            title = literalText(""),
            message = literalText(""),
            icon = R.drawable.ic_undraw_empty_xct9
        )
    }

    override fun getSourceType(): UnplannedListType {
        return UnplannedListType.BOARD_LIST_COMPLETED_TASKS
    }

    override fun setParams(params: Map<String, Any?>) {
        (params.get("list_id") as? String)?.let {
            listId = it
        }
    }

    override suspend fun filterAndSort(
        notes: List<Note2>,
        boards: Map<String, Board>,
        sortMode: NoteSortOrder,
        locale: Locale,
        params: Map<String, Any?>
    ): List<Labeled> {
        // A note matches only if it is a task, is DONE, and its list's boardListId equals listId.
        // A note with no list matches only while listId is null.
        val items = notes.filter {
            it.type == NoteType.TASK && it.taskStatus == NoteStatus.DONE && it.list?.boardListId == listId
        }.sortedWith(CreatedDateComparator())

        return NoteStateChecker.checkAndGroup(items, boards)
    }

    override suspend fun loadNotes(noteRepository: NoteRepository, params: Map<String, Any?>): List<Note2> {
        // A null or empty listId returns an empty list without touching the repository.
        val listId = (listId?.let { it.emptyAsNull() }) ?: return emptyList()
        return noteRepository.loadNotes(ListNotesQuery(listId, completed = true))
    }

    // Latest completion first.
    class CreatedDateComparator: Comparator<Note2> {
        /**
         * compareValues places null first, and swapping the arguments reverses that. Notes without
         * completedAt therefore sort last: completedAt 200 comes before 100, and 100 comes before
         * null.
         */
        override fun compare(o1: Note2?, o2: Note2?): Int {
            return compareValues(o2?.completedAt, o1?.completedAt)
        }
    }
}
