/*
 * Declares note storage: saving and deleting notes with their links, loading and counting notes
 * for a NoteFilter, changing task status, counting completed tasks and marking notes as pushed.
 * Most calls suspend. saveNote, deleteNotesByIds, loadNotesForSpan, loadNotesForPeriod and
 * markNotesPushed are plain functions that run on the caller's thread.
 */
package com.obnelor.reflog.core.db.repository

import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.entity.Note
import com.obnelor.reflog.core.db.entity.PushedNote
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteBoardList
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.reminders.SingleReminder2
import org.threeten.bp.LocalDate

/**
 * Notes and tasks with their tags, reminders, checklist and board list. DbNoteRepository.create()
 * gives the one in use.
 */
interface NoteRepository {

    fun saveNote(entity: Note, tagIds: List<String>?, reminders: List<SingleReminder2>,
                 checklistId: String?, boardList: NoteBoardList?): Boolean

    /**
     * This takes Int ids, unlike loadNote, which takes a String id, and it returns a list of
     * Strings.
     */
    fun deleteNotesByIds(ids: List<Int>, inTrash: Boolean): List<String>

    suspend fun deleteNotesWithServerId(ids: List<Int>, inTrash: Boolean): List<String>

    suspend fun loadNote(id: String): Note2?

    suspend fun updateRepeatingTaskEntity(note: Note2, templateId: String?, listId: String?)

    suspend fun deleteNote(note: Note2): Int

    suspend fun deleteNotePermanently(note: Note2): Int

    /**
     * loadNotes and countNotes take the same NoteFilter, so a list and its size can be asked for
     * with one filter value.
     */
    suspend fun loadNotes(params: NoteFilter): List<Note2>

    suspend fun countNotes(params: NoteFilter): Int

    suspend fun loadUnfinishedTasksBefore(time: Long): List<Note2>

    fun loadNotesForSpan(span: Int): List<Note2>

    fun loadNotesForPeriod(period: Int): List<Note2>

    suspend fun getRepeatedTaskInstances(repeatingId: String, timeMillis: Long): List<Note2>

    /**
     * Tag edits arrive as added and removed sets rather than as the full tag list; the saved Note2
     * is returned.
     */
    suspend fun createOrUpdateNote(note: Note2, addedTags: Set<MiniTag>, removedTags: Set<MiniTag>): Note2

    suspend fun updateTaskStatus(note: Note2, status: NoteStatus): Note2

    suspend fun createNote(note: Note2, addedTags: Set<MiniTag>): Note2

    suspend fun updateNoteOnly(note: Note2)

    suspend fun updateOnlyNotes(notes: List<Note2>)

    suspend fun triggerNoteUpdate(uuid: String)

    suspend fun triggerNotesUpdate(uuids: List<String>, triggerNotify: Boolean)

    suspend fun countCompletedTasks(fromDay: LocalDate, endDate: LocalDate): Map<LocalDate, Int>

    suspend fun countCompletedTasksForTags(fromDay: LocalDate, endDate: LocalDate): Map<MiniTag, Int>

    suspend fun getTaskRemindersCount(): Int

    fun markNotesPushed(pushedNotes: List<PushedNote>)
}
