package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The done state the user gave one event instance (status 1 done, 0 not done). startTime and
 * createdAt are epoch seconds.
 */
@Entity(tableName = "calendar_event_status")
data class CalendarEventInstanceStatus(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id") val id: Long,
    @ColumnInfo(name = "instance_id", index = true) val instanceId: Long,
    @ColumnInfo(name = "event_id") val eventId: Long,
    @ColumnInfo(name = "calendar_id") val calendarId: Long,
    @ColumnInfo(name = "status") val status: Int,
    @ColumnInfo(name = "start_time") val startTime: Long,
    @ColumnInfo(name = "created_at") val createdAt: Long
)
