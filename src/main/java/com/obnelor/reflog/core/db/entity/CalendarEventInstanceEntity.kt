package com.obnelor.reflog.core.db.entity

import android.provider.CalendarContract
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One occurrence of a device calendar event. startTime and endTime are epoch seconds;
 * actualStartTime is the all-day date, null for timed events. accessLevel and availability keep
 * the provider's values.
 */
@Entity(tableName = "calendar_event_instances")
data class CalendarEventInstanceEntity(
    @PrimaryKey
    @ColumnInfo(name = "id") val id: Long,
    @ColumnInfo(name = "event_id") val eventId: Long,
    @ColumnInfo(name = "calendar_id", index = true) val calendarId: Long,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "description") val description: String?,
    @ColumnInfo(name = "start_time") val startTime: Long,
    @ColumnInfo(name = "end_time") val endTime: Long,
    @ColumnInfo(name = "actual_start_time") val actualStartTime: Long?,
    @ColumnInfo(name = "color") val color: Int,
    @ColumnInfo(name = "access_level") val accessLevel: Int,
    @ColumnInfo(name = "availability") val availability: Int
)

fun CalendarEventInstanceEntity.isPrivate(): Boolean {
    return accessLevel == CalendarContract.Events.ACCESS_PRIVATE
}

fun CalendarEventInstanceEntity.isFree(): Boolean {
    return availability == CalendarContract.Events.AVAILABILITY_FREE
}
