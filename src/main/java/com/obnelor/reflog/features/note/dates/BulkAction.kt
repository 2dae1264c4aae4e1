/*
 * Describes each bulk operation as an action that carries the selected notes plus the value it
 * needs: a list, a date and time, a priority or a type. Pin, Delete and MarkDone carry only the
 * notes.
 */
package com.obnelor.reflog.features.note.dates

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.priority.Priority
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * An action applied at once to the selected notes of a list (see BulkActionHandler).
 */
sealed class BulkAction(val list: List<Note2>) : Action {
    class Pin(list: List<Note2>) : BulkAction(list)
    class UpdateBoard(list: List<Note2>, val board: BoardList2?) : BulkAction(list)
    /**
     * Date and time come from the reschedule sheet, and either one may be null.
     */
    class UpdateTime(list: List<Note2>, val date: LocalDate?, val time: LocalTime?) : BulkAction(list)
    class UpdatePriority(list: List<Note2>, val priority: Priority) : BulkAction(list)
    class Delete(list: List<Note2>) : BulkAction(list)
    class ChangeType(list: List<Note2>, val type: NoteType) : BulkAction(list)
    class MarkDone(list: List<Note2>) : BulkAction(list)
}
