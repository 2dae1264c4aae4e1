/*
 * Deletes notes and clears what hangs off them: every removal goes through removeNoteData, which
 * deletes the stored note, cancels its reminders and dismisses its notification. The single-note
 * path also posts a NoteChange and a ResultBus change, while the batch path posts neither and
 * returns deleted copies to its caller.
 */
package com.obnelor.reflog.features.note.dates

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteChange
import com.obnelor.reflog.features.note.NoteSource2
import com.obnelor.reflog.features.reminders.cancel.ReminderCancelHelper
import com.obnelor.reflog.notifications.CancelNotificationItem
import com.obnelor.reflog.notifications.NotificationActionHandler
import org.threeten.bp.ZonedDateTime

class DeleteNoteUseCase(private val noteRepository: NoteRepository) {

    suspend fun deleteNote(note: Note2, source: NoteSource2): Boolean {
        // An already-deleted note is a no-op returning false, so no second change event is posted
        // for it.
        if (note.deleted) {
            return false
        }

        removeNoteData(note)

        // The event carries a copy flagged deleted, with updated left as it was.
        NoteChange.Deleted(source, note.copy(deleted = true)).notifyUpdated()
        ResultBus.notifyChanged()
        return true
    }

    suspend fun removeNoteData(note: Note2) {
        noteRepository.deleteNote(note)
        ReminderCancelHelper.cancelReminders(note.id)

        // The notification is identified by note.id.hashCode() together with the "note" tag and
        // the note id.
        NotificationActionHandler.cancelNotification(
            ReflogApp.instance, CancelNotificationItem(note.id.hashCode(), "note", note.id)
        )
    }

    suspend fun deleteNotes(notes: List<Note2>): List<Note2> {
        // Already-deleted notes are dropped up front, and if none remain nothing runs and an empty
        // list comes back.
        val items = notes.filter { !it.deleted }
        if (items.isEmpty()) {
            return emptyList()
        }
        return withIo {
            items.forEach {
                removeNoteData(it)
            }
            // One timestamp, taken after all removals finish, is shared by every returned copy.
            val now = ZonedDateTime.now()
            items.map {
                it.copy(updated = now, deleted = true)
            }
        }
    }
}
