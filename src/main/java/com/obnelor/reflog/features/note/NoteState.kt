package com.obnelor.reflog.features.note

import com.obnelor.reflog.bookmark.support.Bookmark
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.note.reminders.SingleRelativeReminder
import com.obnelor.reflog.priority.Priority
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * The time new task reminders are placed against: the note's date and time (time is that moment,
 * absolute the time of day, null for a whole-day note).
 */
data class ReminderBase(val time: ZonedDateTime, val absolute: LocalTime?)

/**
 * The checklist linked to the note in the editor; id is null until one is created.
 */
data class NoteChecklistState(val id: String? = null)

/**
 * The editor's state. note is the working copy (type, status, dates, tags, list and reminders
 * are edited on it); original is the stored note in edit mode, savedNote the last saved copy.
 * title and description hold draft text handed over before the view went away.
 */
data class NoteState(
        val initialized: Boolean = false,
        val mode: NoteMode = NoteMode.CREATE,
        val note: Note,
        val original: Note? = null,
        val savedNote: Note? = null,
        val title: String = "",
        val description: String = "",
        val addedTags: Set<MiniTag> = emptySet(),
        val removedTags: Set<MiniTag> = emptySet(),
        val reminders: Map<String, SingleRelativeReminder> = emptyMap(),
        val checklistState: NoteChecklistState = NoteChecklistState(),
        val bookmark: Bookmark? = null,
        val pinToNotification: Boolean = false,
        val isAddAllowed: Boolean = true,
        val suggestedTime: LocalTime? = null,
        val closed: Boolean = false
) {
    val isReady: Boolean get() = initialized

    fun isLoaded(): Boolean = initialized

    val type: NoteType get() = note.type
    val noteType: NoteType get() = note.type
    val status: NoteStatus get() = note.taskStatus
    val taskStatus: NoteStatus get() = note.taskStatus
    val priority: Priority get() = note.priority
    val tags: Set<MiniTag> get() = note.tags
    val schedule: BoardItem? get() = note.timestamp
    val boardList: NoteBoardList? get() = note.list

    val relativeReminder: ReminderBase? = note.timestamp?.let { ReminderBase(it.dateTime, it.time) }
}
