package com.obnelor.reflog.features.calendar.sync

import org.threeten.bp.ZonedDateTime

/**
 * One occurrence of a device calendar event. id is the occurrence (instance) id, eventId the
 * event's. allDayDate is the start in epoch seconds for all-day events, else null.
 */
data class CalendarEventInstance(
    val id: Long,
    val eventId: Long,
    val calendarId: Long,
    val accountName: String,
    val accountDisplayName: String?,
    val title: String,
    val description: String?,
    val start: ZonedDateTime,
    val end: ZonedDateTime,
    val allDayDate: Long?,
    val color: Int?,
    val isPrivate: Boolean,
    val isFree: Boolean,
    val location: String? = null
) {
    val allDay: Boolean
        get() = allDayDate != null

    val calendarName: String
        get() = accountDisplayName ?: accountName

    val source: String
        get() = accountName
}
