package com.obnelor.reflog.features.note.dates

import app.ui.util.UiText
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.priority.Priority

/**
 * One note row of the task lists: the note with the list it is on. The row key (label) is the
 * note id.
 */
data class ListTask(val note: Note2, val list: Board?) : Labeled {

    val id: String get() = note.id
    val title: String get() = note.title
    val description: String get() = note.description
    val priority: Priority get() = note.priority
    val checklist: ChecklistMetadata? get() = note.checklist
    val boardItem: BoardItem? get() = note.timestamp
    val type: NoteType get() = note.type
    val status: NoteStatus get() = note.taskStatus
    val repeating: Boolean get() = note.repeatingTaskId != null
    val hasReminder: Boolean get() = note.reminders.isNotEmpty()
    val tags: Set<MiniTag> get() = note.tags

    fun isCompleted(): Boolean = status == NoteStatus.DONE

    override fun getLabel(): String = note.id
}

typealias ListItem = ListTask

/**
 * A group header row of the task lists. The label is the title text.
 */
data class NotesGroupTitle(val title: String, val text: UiText) : Labeled {
    override fun getLabel(): String = title
}

typealias ListHeaderItem = NotesGroupTitle
typealias HeaderItem = NotesGroupTitle
