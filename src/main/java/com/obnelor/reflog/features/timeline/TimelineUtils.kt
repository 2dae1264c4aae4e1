/*
 * Formats dates and times through the shared DateFormatter, converts a LocalDate to start-of-day
 * instants in the system zone, and copies task rows into note and entry rows. The millis helpers
 * all go through toSeconds and multiply by 1000, so seconds and millis for the same date agree.
 * The top-level functions at the end are thin aliases over the same helpers.
 */
package com.obnelor.reflog.features.timeline

import android.content.Context
import android.text.format.DateFormat
import com.obnelor.reflog.datetime.DateFormatter
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.TemporalAccessor

/**
 * Date and time helpers of the timeline, and the conversions between its row types.
 */
object TimelineUtils {

    fun is24HourFormat(context: Context): Boolean = DateFormat.is24HourFormat(context)

    fun formatTime(time: TemporalAccessor): String = DateFormatter.getInstance().formatTime(time)

    fun formatTimeLabel(time: LocalTime): String = formatTime(time)

    /**
     * Joins the month date with day name and the time, separated by a comma; both parts use the
     * same zoned value.
     */
    fun formatDateTime(dateTime: ZonedDateTime): String {
        val formatter = DateFormatter.getInstance()
        return "${formatter.formatMonthDateWithDay(dateTime)}, ${formatter.formatTime(dateTime)}"
    }

    /**
     * Epoch seconds of the start of the day in the system zone.
     */
    fun toSeconds(date: LocalDate): Long = date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()

    fun dayTimestamp(date: LocalDate): ZonedDateTime = date.atStartOfDay(ZoneId.systemDefault())

    /**
     * For example, if toSeconds gives 1,000 seconds, this returns 1,000,000 millis.
     */
    fun startOfDayMillis(date: LocalDate): Long = toSeconds(date) * 1000L

    fun toEpochMillis(date: LocalDate): Long = startOfDayMillis(date)

    /**
     * From one year back up to the start of the given day, in epoch millis.
     */
    fun dayRange(date: LocalDate): Pair<Long, Long> {
        // The end is the start of date itself, so no part of date falls inside the range. On Feb
        // 29, minusYears(1) gives Feb 28 of the year before.
        return startOfDayMillis(date.minusYears(1)) to startOfDayMillis(date)
    }

    /**
     * Every day of the range, both ends included (EasyDatePicker labels each one).
     */
    fun toDateList(range: ClosedRange<LocalDate>): List<LocalDate> {
        val dates = ArrayList<LocalDate>()
        var current = range.start
        // The loop runs while current is not after the end. A range whose start is after its end
        // gives an empty list, and start equal to end gives one date.
        while (current <= range.endInclusive) {
            dates.add(current)
            current = current.plusDays(1)
        }
        return dates
    }

    fun dateHeader(date: LocalDate, shortDate: Boolean): TimelineItem.DayHeaderItem {
        val formatter = DateFormatter.getInstance()
        // shortDate only chooses the date text; the day name is added as a separate field either
        // way.
        val dateText = if (shortDate) formatter.formatShortMonthDate(date) else formatter.formatMonthDateWithDay(date)
        return TimelineItem.DayHeaderItem(date, dateText, formatter.formatDayName(date))
    }

    fun headerItem(date: LocalDate): TimelineItem.DayHeaderItem = dateHeader(date, false)

    /**
     * A note that is not a task is shown as a NoteItem, without checkbox.
     */
    fun asNoteItem(item: TimelineItem.TaskItem): TimelineItem = toTimelineItem(item)

    /**
     * This is a field-by-field copy in which checked becomes isDone. hasChecklist is set on the
     * new object after it is constructed.
     */
    fun toTimelineItem(item: TimelineItem.TaskItem): TimelineItem.NoteItem {
        return TimelineItem.NoteItem(
            noteId = item.noteId,
            checklistId = item.checklistId,
            title = item.title,
            description = item.description,
            timeLabel = item.timeLabel,
            checklistText = item.checklistText,
            priority = item.priority,
            checklist = item.checklist,
            tags = item.tags,
            boardId = item.boardId,
            board = item.board,
            timestamp = item.timestamp,
            generatedBy = item.generatedBy,
            isLast = item.isLast,
            isDone = item.checked
        ).also {
            it.hasChecklist = item.hasChecklist
        }
    }

    /**
     * The id is carried over unchanged, but isLast is always false on the result, whatever the
     * source row had.
     */
    fun toTagItem(item: TimelineItem.TaskEntry): TimelineItem.Entry {
        return TimelineItem.Entry(
            id = item.id,
            checklistId = item.checklistId,
            title = item.title,
            description = item.description,
            metadata = item.metadata,
            checklistText = item.checklistText,
            priority = item.priority,
            checklist = item.checklist,
            tags = item.tags,
            boardId = item.boardId,
            board = item.board,
            timestamp = item.timestamp,
            generatedBy = item.generatedBy,
            isLast = false
        )
    }
}

fun LocalDate.toMillis(): Long = TimelineUtils.startOfDayMillis(this)

fun LocalDate.toEpochMillis(): Long = TimelineUtils.startOfDayMillis(this)

/**
 * Unlike toMillis, this takes a zone and returns seconds; with the default zone it matches
 * TimelineUtils.toSeconds.
 */
fun LocalDate.toEpochSeconds(zoneId: ZoneId = ZoneId.systemDefault()): Long = atStartOfDay(zoneId).toEpochSecond()

/**
 * No zone is involved: this is midnight as a LocalDateTime.
 */
fun startOfDay(date: LocalDate): LocalDateTime = date.atStartOfDay()

fun LocalDate.formatDate(): String = DateFormatter.getInstance().formatMonthDateWithDay(this)

fun LocalTime.formatTime(): String = TimelineUtils.formatTime(this)

fun timeText(time: LocalTime): String = TimelineUtils.formatTime(time)

fun getTimeText(time: LocalTime): String = TimelineUtils.formatTime(time)
