package com.obnelor.reflog.features.note.dates

import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteStatus

/**
 * Turns notes into list rows, joined with the list each one is on.
 */
object NoteStateChecker {

    fun isCompleted(task: ListItem): Boolean = task.status == NoteStatus.DONE

    /**
     * One row per note, in the given order.
     */
    fun group(notes: List<Note2>, boards: Map<String, Board>): List<Labeled> {
        return notes.map { ListTask(it, it.list?.boardListId?.let { id -> boards[id] }) }
    }

    /**
     * Like group, leaving out notes that were deleted meanwhile.
     */
    fun checkAndGroup(notes: List<Note2>, boards: Map<String, Board>): List<Labeled> {
        return group(notes.filter { !it.deleted }, boards)
    }
}
