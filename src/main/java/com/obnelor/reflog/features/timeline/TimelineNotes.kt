package com.obnelor.reflog.features.timeline

import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.timeline.data.ChecklistEntry

/**
 * The notes of one load with their checklists, keyed by checklist id.
 */
data class TimelineNotes(
    val notes: List<Note2> = emptyList(),
    val checklists: Map<String, ChecklistEntry> = emptyMap()
)

/**
 * Board lists by id, for the list name shown on a note.
 */
data class TimelineBoards(val boards: Map<String, Board> = emptyMap())

/**
 * Drafts of one load.
 */
data class TimelineDrafts(val drafts: List<Note2> = emptyList())
