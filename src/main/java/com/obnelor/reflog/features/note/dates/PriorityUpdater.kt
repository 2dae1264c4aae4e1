package com.obnelor.reflog.features.note.dates

import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.priority.Priority
import org.threeten.bp.ZonedDateTime

/**
 * Sets one priority on several notes. Notes that already have it are left out.
 */
class PriorityUpdater(private val noteRepository: NoteRepository) {

    suspend fun execute(notes: List<Note2>, priority: Priority): List<Note2> {
        val now = ZonedDateTime.now()
        val updates = notes.filter { it.priority != priority }
                .map { it.copy(priority = priority, updated = now) }

        noteRepository.updateOnlyNotes(updates)
        return updates
    }
}
