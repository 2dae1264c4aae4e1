/*
 * Rows live in static lists shared by every provider instance and emptied only by clear(); unlike
 * the platform provider, this one checks no calendar permission.
 */
package com.obnelor.reflog.features.calendar.sync

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract

/**
 * Stand-in for the device's calendar provider (authority CalendarContract.AUTHORITY), which
 * Robolectric lacks. It answers queries on Calendars and on Instances
 * (instances/when/<begin>/<end>) from rows put in with addCalendar/addEvent, with the
 * CalendarContract columns CalendarDataSource reads.
 */
class DeviceCalendarStubProvider : ContentProvider() {

    data class Calendar(
        val id: Long,
        val accountName: String,
        val displayName: String,
        val owner: String = accountName,
        val color: Int = 0x3F51B5,
        val visible: Int = 1
    )

    /**
     * begin and end are epoch millis; all-day events start and end at UTC midnight.
     */
    data class Event(
        val instanceId: Long,
        val eventId: Long,
        val calendarId: Long,
        val title: String,
        val begin: Long,
        val end: Long,
        val allDay: Boolean = false,
        val description: String? = null,
        val location: String? = null,
        val color: Int = 0x3F51B5,
        val accessLevel: Int = CalendarContract.Events.ACCESS_DEFAULT,
        val availability: Int = CalendarContract.Events.AVAILABILITY_BUSY
    )

    companion object {
        private val calendars = ArrayList<Calendar>()
        private val events = ArrayList<Event>()

        @Synchronized
        fun addCalendar(calendar: Calendar) {
            calendars.add(calendar)
        }

        @Synchronized
        fun addEvent(event: Event) {
            events.add(event)
        }

        @Synchronized
        fun clear() {
            calendars.clear()
            events.clear()
        }

        private val calendarColumns = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.CALENDAR_COLOR,
            CalendarContract.Calendars.VISIBLE
        )

        private val instanceColumns = arrayOf(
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
            CalendarContract.Instances.AVAILABILITY,
            CalendarContract.Instances.EVENT_LOCATION
        )
    }

    override fun onCreate(): Boolean = true

    /**
     * selection, selectionArgs and sortOrder are ignored: all calendars come back and instances
     * always sort by begin, where the platform provider applies them.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        val segments = uri.pathSegments
        // Any URI other than calendars and instances/when, such as Events, gives null here, where
        // the platform provider answers it.
        return when {
            segments.firstOrNull() == "calendars" -> {
                val columns = projection ?: calendarColumns
                val cursor = MatrixCursor(columns)
                synchronized(Companion) {
                    calendars.forEach { calendar ->
                        cursor.addRow(columns.map { calendarValue(calendar, it) }.toTypedArray())
                    }
                }
                cursor
            }
            segments.size >= 4 && segments[0] == "instances" && segments[1] == "when" -> {
                val begin = segments[2].toLong()
                val end = segments[3].toLong()
                val columns = projection ?: instanceColumns
                val cursor = MatrixCursor(columns)
                synchronized(Companion) {
                    events.filter { it.begin < end && it.end > begin }
                        .sortedBy { it.begin }
                        .forEach { event ->
                            cursor.addRow(columns.map { instanceValue(event, it) }.toTypedArray())
                        }
                }
                cursor
            }
            else -> null
        }
    }

    private fun calendarValue(calendar: Calendar, column: String): Any? = when (column) {
        CalendarContract.Calendars._ID -> calendar.id
        CalendarContract.Calendars.ACCOUNT_NAME -> calendar.accountName
        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME -> calendar.displayName
        CalendarContract.Calendars.OWNER_ACCOUNT -> calendar.owner
        CalendarContract.Calendars.CALENDAR_COLOR -> calendar.color
        CalendarContract.Calendars.VISIBLE -> calendar.visible
        else -> null
    }

    private fun instanceValue(event: Event, column: String): Any? = when (column) {
        CalendarContract.Instances._ID -> event.instanceId
        CalendarContract.Instances.EVENT_ID -> event.eventId
        CalendarContract.Instances.CALENDAR_ID -> event.calendarId
        CalendarContract.Instances.TITLE -> event.title
        CalendarContract.Instances.DESCRIPTION -> event.description
        CalendarContract.Instances.BEGIN -> event.begin
        CalendarContract.Instances.END -> event.end
        CalendarContract.Instances.ALL_DAY -> if (event.allDay) 1 else 0
        CalendarContract.Instances.DISPLAY_COLOR -> event.color
        CalendarContract.Instances.ACCESS_LEVEL -> event.accessLevel
        CalendarContract.Instances.AVAILABILITY -> event.availability
        CalendarContract.Instances.EVENT_LOCATION -> event.location
        else -> null
    }

    override fun getType(uri: Uri): String? = null

    /**
     * Writes do nothing in this stub: insert gives null and delete and update report 0 rows, where
     * the platform provider stores the change.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
