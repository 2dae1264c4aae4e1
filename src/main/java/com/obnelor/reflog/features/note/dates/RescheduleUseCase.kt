/*
 * Moves notes to a new board item and keeps their reminders in step. adjustReminder handles each
 * reminder: reminders with a parsable relative time are recomputed against the new board item, and
 * other reminders are shifted by the seconds between the old and new date-times. adjustReminders
 * drops any reminder that comes back null. Both change overloads and reschedule build a copy of
 * the note with a fresh updated time and save it through createOrUpdateNote. The id-based methods
 * return null when no note is found.
 */
package com.obnelor.reflog.features.note.dates

import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.datetime.secondsBetween
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.reminders.SingleReminder2
import com.obnelor.reflog.features.reminders.applyRelativeTime
import com.obnelor.reflog.features.reminders.shiftTimestamp
import com.obnelor.reflog.features.reminders.shiftTimestamps
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.reminders.relative.RelativeTime
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

class RescheduleUseCase(private val noteRepository: NoteRepository) {

    // Returns null when a relative reminder can no longer be placed on the new board.
    private fun adjustReminder(reminder: SingleReminder2, board: BoardItem?, newBoard: BoardItem?): SingleReminder2? {
        val rl = RelativeReminder.parse(reminder.relativeTime)

        // When parse returns null, the when falls to the else branch and the reminder is treated
        // as an absolute timestamp.
        val adjusted = when (rl?.relation) {
            // ON_THE_DAY only needs a new board item; if the board item is removed, the result is
            // null and the reminder is dropped.
            RelativeTime.ON_THE_DAY -> newBoard?.let { applyRelativeTime(reminder, it.dateTime) }
            // BEFORE also needs a time of day on the new board item; without one, the reminder is
            // dropped.
            RelativeTime.BEFORE -> newBoard?.time?.let { applyRelativeTime(reminder, newBoard.dateTime) }
            else -> if (newBoard != null && board?.time != null) {
                shiftTimestamp(reminder, newBoard.dateTime, newBoard.dateTime.secondsBetween(board.dateTime))
            } else {
                reminder
            }
        }

        return adjusted
    }

    private fun adjustReminders(note: Note2, newBoard: BoardItem?): List<SingleReminder2> {
        return note.reminders.mapNotNull {
            // The note's current timestamp serves as the old board item to measure the shift from.
            adjustReminder(it, note.timestamp, newBoard)
        }
    }

    suspend fun change(id: String, boardItem: BoardItem?): Note2? {
        val note = noteRepository.loadNote(id) ?: return null

        // This returns null both when the note is missing and when the board item is unchanged.
        if (note.timestamp == boardItem) {
            return null
        }

        val updated = note.copy(
                reminders = adjustReminders(note, boardItem),
                timestamp = boardItem,
                updated = ZonedDateTime.now()
        )

        return noteRepository.createOrUpdateNote(updated, setOf(), setOf())
    }

    suspend fun change(notes: List<Note2>, selectedDate: LocalDate?, selectedTime: LocalTime?): List<Note2> = withIo {
        val now = ZonedDateTime.now()

        val updates = notes.mapNotNull {
            // A null selectedTime keeps each note's existing time of day, so changing only the
            // date leaves times as they were.
            val time = selectedTime ?: it.timestamp?.time
            val board = BoardItem.createFor(selectedDate, time)

            // Notes that already sit on the resulting board item are skipped and never saved.
            if (it.timestamp == board) {
                return@mapNotNull null
            }

            it.copy(
                    reminders = adjustReminders(it, board),
                    timestamp = board,
                    updated = now
            )
        }

        // Returns early so the repository is not called when nothing changed.
        if (updates.isEmpty()) {
            return@withIo updates
        }

        updates.forEach {
            noteRepository.createOrUpdateNote(it, setOf(), setOf())
        }

        return@withIo updates
    }

    suspend fun reschedule(id: String, dateTime: ZonedDateTime): Note2? {
        val note = noteRepository.loadNote(id) ?: return null
        val board = note.timestamp

        // Without an old date-time there is nothing to measure from, so the reminders stay as they
        // are.
        val diff = if (board == null || board.dateTime == null) {
            null
        } else {
            dateTime.secondsBetween(board.dateTime)
        }

        val reminders = if (diff != null) {
            // shiftTimestamps may return null, and in that case the original reminders are kept.
            note.reminders.shiftTimestamps(dateTime, diff) ?: note.reminders
        } else {
            note.reminders
        }

        val updated = note.copy(
                timestamp = BoardItem.createFrom(dateTime),
                reminders = reminders,
                updated = ZonedDateTime.now()
        )

        return noteRepository.createOrUpdateNote(updated, setOf(), setOf())
    }
}
