/*
 * Switches a batch of notes to one type, giving every changed note the same update time and saving
 * only the notes whose type actually changed.
 */
package com.obnelor.reflog.features.note.dates

import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteType
import org.threeten.bp.ZonedDateTime

class ChangeTypeUseCase(private val noteRepository: NoteRepository) {

    suspend fun changeType(notes: List<Note2>, type: NoteType): List<Note2> {
        val now = ZonedDateTime.now()
        // Notes already of the target type are dropped, so the returned list can be shorter than
        // the input, or empty.
        val updates = notes.filter { it.type != type }
                .map {
                    it.copy(type = type, updated = now)
                }

        noteRepository.updateOnlyNotes(updates)
        return updates
    }
}
