package com.obnelor.reflog.features.note.dates

import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteChange
import com.obnelor.reflog.features.note.NoteSource2
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType

/**
 * Marks tasks done or pending.
 */
class NoteDoneUpdater(private val noteRepository: NoteRepository) {

    /**
     * Only pending tasks are changed; the done copies are returned.
     */
    suspend fun markAsDone(notes: List<Note2>): List<Note2> {
        return notes.filter { it.type == NoteType.TASK && it.taskStatus != NoteStatus.DONE }
                .map { noteRepository.updateTaskStatus(it, NoteStatus.DONE) }
    }

    /**
     * Returns the updated note, or null when it is missing or already in that state.
     */
    suspend fun setDone(id: String, done: Boolean): Note2? {
        val note = noteRepository.loadNote(id) ?: return null
        val status = if (done) NoteStatus.DONE else NoteStatus.PENDING
        if (note.taskStatus == status) {
            return null
        }

        val updated = noteRepository.updateTaskStatus(note, status)
        NoteChange.Edited(NoteSource2.OTHER, updated).notifyUpdated()
        return updated
    }
}
