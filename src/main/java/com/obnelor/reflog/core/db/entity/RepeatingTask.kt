/*
 * Each property defines both a Room column of the repeating_tasks table and a Moshi JSON field
 * with the same name, so a row can be sent or received without a separate transfer type. The
 * String id is the primary key. Only server_id, end_timestamp, last_created and synced_at may be
 * null. The enabled and is_deleted values are stored as Int, and secondsOfDay is kept in the
 * column time.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Entity(tableName = "repeating_tasks")
@JsonClass(generateAdapter = true)
data class RepeatingTask(
    @PrimaryKey @ColumnInfo(name = "id") @Json(name = "id")
    val id: String,

    @ColumnInfo(name = "server_id") @Json(name = "server_id")
    val serverId: Int?,

    @ColumnInfo(name = "title") @Json(name = "title")
    val title: String,

    @ColumnInfo(name = "description") @Json(name = "description")
    val description: String,

    @ColumnInfo(name = "repeat_mode") @Json(name = "repeat_mode")
    val mode: String,

    @ColumnInfo(name = "start_timestamp") @Json(name = "start_timestamp")
    val startTimestamp: Long,

    @ColumnInfo(name = "end_timestamp") @Json(name = "end_timestamp")
    val endTimestamp: Long?,

    @ColumnInfo(name = "time") @Json(name = "time")
    val secondsOfDay: Int,

    @ColumnInfo(name = "metadata") @Json(name = "metadata")
    val metadata: String,

    @ColumnInfo(name = "priority") @Json(name = "priority")
    val priority: Int,

    @ColumnInfo(name = "enabled") @Json(name = "enabled")
    val enabled: Int,

    @ColumnInfo(name = "last_created") @Json(name = "last_created")
    val lastCreated: Long?,

    @ColumnInfo(name = "created_at") @Json(name = "created_at")
    val createdAt: Long,

    @ColumnInfo(name = "updated_at") @Json(name = "updated_at")
    val updatedAt: Long,

    @ColumnInfo(name = "synced_at") @Json(name = "synced_at")
    val syncedAt: Double?,

    @ColumnInfo(name = "is_deleted") @Json(name = "is_deleted")
    val isDeleted: Int
)
