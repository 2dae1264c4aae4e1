/*
 * Reads the device's calendars and event instances from the Android calendar provider and turns
 * each cursor row into a database entity. getAccounts reads the Calendars table. getEvents reads
 * the Instances table for a time window, sorted by start, and passes each row through toEntity.
 * toEntity turns millisecond times into epoch seconds and uses utcDayToLocal to move all-day
 * events from UTC midnight to local midnight. Both queries return an empty list when the resolver
 * gives no cursor, and close the cursor through use.
 */
package com.obnelor.reflog.features.calendar.sync

import android.content.Context
import android.database.Cursor
import android.provider.CalendarContract
import com.obnelor.reflog.core.db.entity.CalendarAccountEntity
import com.obnelor.reflog.core.db.entity.CalendarEventInstanceEntity
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset

/**
 * Reads the device's calendars and event instances through the CalendarContract provider.
 * Times of the entities are epoch seconds.
 */
class CalendarDataSource(private val context: Context) {

    fun getAccounts(): List<CalendarAccountEntity> {
        // The order of these columns fixes the indexes read below (0 id, 1 account name, 2 display
        // name, 3 owner, 4 colour, 5 visible), so reordering them breaks the mapping.
        val projection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.CALENDAR_COLOR,
            CalendarContract.Calendars.VISIBLE
        )
        // A null cursor from the resolver yields an empty list rather than an error.
        val cursor = context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null)
            ?: return emptyList()

        return cursor.use {
            val accounts = ArrayList<CalendarAccountEntity>()
            while (it.moveToNext()) {
                // A missing account name becomes "", a missing colour 0, and a missing visibility
                // flag counts as 1, that is, shown.
                accounts.add(CalendarAccountEntity(
                    id = it.getLong(0),
                    name = it.getString(1) ?: "",
                    displayName = it.getString(2),
                    owner = it.getString(3),
                    color = if (it.isNull(4)) 0 else it.getInt(4),
                    systemVisible = if (it.isNull(5)) 1 else it.getInt(5)
                ))
            }
            accounts
        }
    }

    /**
     * The instances overlapping [startMs, endMs] (epoch millis) of all calendars.
     */
    fun getEvents(startMs: Long, endMs: Long): List<CalendarEventInstanceEntity> {
        // toEntity reads these columns by position 0 to 10, so this order must match it.
        val projection = arrayOf(
            CalendarContract.Instances._ID,
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.DISPLAY_COLOR,
            CalendarContract.Instances.ACCESS_LEVEL,
            CalendarContract.Instances.AVAILABILITY
        )
        // The Instances URI takes the window's begin and end in millis as two path segments, and
        // the provider returns one row per occurrence inside it.
        val uri = CalendarContract.Instances.CONTENT_URI.buildUpon()
            .appendPath(startMs.toString())
            .appendPath(endMs.toString())
            .build()

        val cursor = context.contentResolver.query(uri, projection, null, null, "${CalendarContract.Instances.BEGIN} ASC")
            ?: return emptyList()

        return cursor.use {
            val events = ArrayList<CalendarEventInstanceEntity>()
            while (it.moveToNext()) {
                events.add(toEntity(it))
            }
            events
        }
    }

    private fun toEntity(cursor: Cursor): CalendarEventInstanceEntity {
        // A null ALL_DAY column counts as a timed event.
        val allDay = !cursor.isNull(7) && cursor.getInt(7) != 0
        val begin = cursor.getLong(5)
        val end = cursor.getLong(6)

        // All-day events are stored at UTC midnight; they are moved to local midnight.
        val start = if (allDay) utcDayToLocal(begin) else begin / 1000L
        // Timed times are cut to whole seconds: an end of 90,500 ms becomes 90.
        val finish = if (allDay) utcDayToLocal(end) else end / 1000L

        // actualStartTime is set only for all-day events. Null access level and availability fall
        // back to ACCESS_DEFAULT and AVAILABILITY_BUSY.
        return CalendarEventInstanceEntity(
            id = cursor.getLong(0),
            eventId = cursor.getLong(1),
            calendarId = cursor.getLong(2),
            title = cursor.getString(3) ?: "",
            description = cursor.getString(4),
            startTime = start,
            endTime = finish,
            actualStartTime = if (allDay) start else null,
            color = if (cursor.isNull(8)) 0 else cursor.getInt(8),
            accessLevel = if (cursor.isNull(9)) CalendarContract.Events.ACCESS_DEFAULT else cursor.getInt(9),
            availability = if (cursor.isNull(10)) CalendarContract.Events.AVAILABILITY_BUSY else cursor.getInt(10)
        )
    }

    /**
     * Takes the UTC calendar date of the instant and returns the start of that date in the device
     * zone. For example, 86,400,000 ms is UTC midnight of epoch day 1, and in a UTC+2 zone the
     * result is 86,400 − 7,200 = 79,200 seconds.
     */
    private fun utcDayToLocal(millis: Long): Long {
        val day: LocalDate = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
    }
}
