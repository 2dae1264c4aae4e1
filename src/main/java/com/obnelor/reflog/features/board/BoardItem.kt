package com.obnelor.reflog.features.board

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * When a note is planned: a day and, optionally, a time of that day. Without a time the note
 * belongs to the whole day and dateTime is its start.
 */
data class BoardItem(val date: LocalDate, val time: LocalTime?) {

    val dateTime: ZonedDateTime
        get() = ZonedDateTime.of(date, time ?: LocalTime.MIDNIGHT, ZoneId.systemDefault())

    /**
     * The same day with another time (null keeps only the day).
     */
    fun withBoardList(time: LocalTime?): BoardItem = copy(time = time)

    companion object {
        fun create(date: LocalDate, time: LocalTime?): BoardItem = BoardItem(date, time)

        fun createFor(date: LocalDate?, time: LocalTime?): BoardItem? = date?.let { BoardItem(it, time) }

        fun createFrom(dateTime: ZonedDateTime): BoardItem {
            val local = dateTime.withZoneSameInstant(ZoneId.systemDefault())
            return BoardItem(local.toLocalDate(), local.toLocalTime().withNano(0))
        }

        fun forDate(date: LocalDate, time: LocalTime?): BoardItem = BoardItem(date, time)
    }
}

/**
 * The same value under the name the reminder actions use.
 */
typealias BoardDate = BoardItem
