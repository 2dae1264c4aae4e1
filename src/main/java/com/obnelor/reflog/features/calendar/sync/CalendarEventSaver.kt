package com.obnelor.reflog.features.calendar.sync

import com.obnelor.reflog.core.db.entity.CalendarEventInstanceStatus
import com.obnelor.reflog.core.db.repository.CalendarRepository
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.NoteQuery
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import org.threeten.bp.ZoneId

/**
 * Saves what the user does with an imported event: its done status, kept per instance.
 */
class CalendarEventSaver(
    private val database: CalendarRepository,
    private val noteRepository: NoteRepository
) {

    suspend fun updateEventStatus(instance: CalendarEventInstance, done: Boolean): CalendarEventInstanceStatus? {
        return database.updateEventStatus(instance, done)
    }

    /**
     * The task made from this event on its day, if one was made, with the given status.
     */
    suspend fun loadNoteForEvent(instance: CalendarEventInstance, status: NoteStatus): Note2? {
        val zone = ZoneId.systemDefault()
        val day = instance.start.toLocalDate()
        return withIo {
            DbNoteRepository.create().queryNotes(NoteQuery.Timeline.Range(
                start = day.atStartOfDay(zone).toEpochSecond(),
                end = day.plusDays(1).atStartOfDay(zone).toEpochSecond(),
                excludeNotes = true,
                excludeTasks = false
            )).firstOrNull { it.type == NoteType.TASK && it.title == instance.title && it.taskStatus == status }
        }
    }
}
