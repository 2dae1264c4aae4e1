package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A repeating reminder. ReminderJsonAdapter reads these fields in this order.
 */
@Entity(tableName = "reminders")
@JsonClass(generateAdapter = true)
data class Reminder(
    @PrimaryKey
    @ColumnInfo(name = "id") @Json(name = "id") val id: String,
    @ColumnInfo(name = "server_id") @Json(name = "server_id") val serverId: Int? = null,
    @ColumnInfo(name = "title") @Json(name = "title") val title: String,
    @ColumnInfo(name = "description") @Json(name = "description") val description: String,
    @ColumnInfo(name = "repeat_mode") @Json(name = "repeat_mode") val mode: String,
    @ColumnInfo(name = "start_timestamp") @Json(name = "start_timestamp") val startTimestamp: Long,
    @ColumnInfo(name = "end_timestamp") @Json(name = "end_timestamp") val endTimestamp: Long?,
    @ColumnInfo(name = "alarm_time") @Json(name = "alarm_time") val secondsOfDay: Int,
    @ColumnInfo(name = "metadata") @Json(name = "metadata") val metadata: String,
    @ColumnInfo(name = "enabled") @Json(name = "enabled") val enabled: Int,
    @ColumnInfo(name = "created_at") @Json(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") @Json(name = "updated_at") val updatedAt: Long,
    @ColumnInfo(name = "done_note") @Json(name = "done_note") val createNoteWhenDone: Int,
    @ColumnInfo(name = "is_deleted") @Json(name = "is_deleted") val isDeleted: Int,
    @ColumnInfo(name = "show_timeline") @Json(name = "show_timeline") val showInTimeline: Int = 1,
    @ColumnInfo(name = "skip_sync") @Json(name = "skip_sync") val skipSync: Int = 0,
    @ColumnInfo(name = "synced_at") @Json(name = "synced_at") val syncedAt: Double? = null
)
