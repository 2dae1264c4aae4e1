package com.obnelor.reflog.features.note.unplanned

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.dates.Labeled
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * A task list: the loaded notes and, once filtered and sorted, the rows.
 */
data class UnplannedState(
        val isLoaded: Boolean = false,
        val notes: List<Note2> = emptyList(),
        val items: List<Labeled>? = null,
        val boards: Map<String, Board> = emptyMap(),
        val sortOrder: NoteSortOrder = NoteSortOrder.CREATED_DESC,
        val showCompleted: Boolean = false
) {
    fun withItems(items: List<Labeled>): UnplannedState = copy(items = items)
}

sealed class UnplannedAction : Action {
    /**
     * Opens a list of the given kind with the screen's params.
     */
    data class LoadScreen(val kind: UnplannedKind, val params: Map<String, Any>) : UnplannedAction()

    object Reload : UnplannedAction()

    /**
     * Ticks or unticks a task; undo is set when the tap undoes an earlier toggle.
     */
    data class ToggleTaskStatus(val noteId: String, val undo: Boolean) : UnplannedAction()
    data class ShowCompleted(val show: Boolean) : UnplannedAction()
    data class SetSortOrder(val order: NoteSortOrder) : UnplannedAction()
    data class Reschedule(val note: Note2, val date: LocalDate?, val time: LocalTime?) : UnplannedAction()
    data class MoveToBoard(val note: Note2, val list: BoardList2?) : UnplannedAction()
    data class DeleteNote(val note: Note2) : UnplannedAction()
}

sealed class AsyncResult : TransientEvent {
    object CloseScreen : AsyncResult()
    object RefreshActions : AsyncResult()
}
