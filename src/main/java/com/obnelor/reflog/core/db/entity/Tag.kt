package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A tag as stored and as sent to the server. A new tag has an empty id until it is saved.
 */
@Entity(tableName = "tags")
@JsonClass(generateAdapter = true)
data class Tag(
    @PrimaryKey
    @ColumnInfo(name = "id") @Json(name = "id") val id: String = "",
    @ColumnInfo(name = "server_id") @Json(name = "server_id") val serverId: Int? = null,
    @ColumnInfo(name = "ws_id") @Json(name = "ws_id") val wsId: String,
    @ColumnInfo(name = "name") @Json(name = "name") val name: String,
    @ColumnInfo(name = "description") @Json(name = "description") val description: String,
    @ColumnInfo(name = "color") @Json(name = "color") val color: String?,
    @ColumnInfo(name = "created_at") @Json(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") @Json(name = "updated_at") val updatedAt: Long,
    @ColumnInfo(name = "sync_version") @Json(name = "sync_version") val syncVersion: Int,
    @ColumnInfo(name = "is_deleted") @Json(name = "is_deleted") val isDeleted: Int = 0,
    @ColumnInfo(name = "synced_at") @Json(name = "synced_at") val syncedAt: Double? = null
)
