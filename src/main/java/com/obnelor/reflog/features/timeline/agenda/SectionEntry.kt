/*
 * Wraps reminders, notes, calendar events and repeating tasks in one sealed type, so agenda code
 * can sort and title them the same way. Each subclass takes its sort time, priority and title from
 * the wrapped object when it is constructed.
 */
package com.obnelor.reflog.features.timeline.agenda

import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.calendar.sync.CalendarEventInstance
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

sealed class SectionEntry(val sortTime: LocalTime, val priority: Priority, val title: String) {
    /**
     * Reminders always rank as Priority.UNPRIORITZED and sort by their secondsOfDay time.
     */
    data class SectionReminder(val reminder: Reminder2): SectionEntry(reminder.secondsOfDay, Priority.UNPRIORITZED, reminder.title)

    /**
     * The note itself gives no time, so the caller supplies the sort time.
     */
    data class SectionNote(val note: Note2, val listName: Board?, val time: LocalTime):
            SectionEntry(time, note.priority, note.getDisplayTitle())

    /**
     * Sorts by the time-of-day part of the event start, with no priority.
     */
    data class SectionEvent(val event: CalendarEventInstance): SectionEntry(event.start.toLocalTime(), Priority.UNPRIORITZED, event.title)

    /**
     * The sort time comes from task.secondsOfDay, not from adjustedTimestamp.
     */
    data class SectionRepeatingTask(val task: RepeatingTask2, val adjustedTimestamp: ZonedDateTime): SectionEntry(task.secondsOfDay, task.priority, task.title)
}
