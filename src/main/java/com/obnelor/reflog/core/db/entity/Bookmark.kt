/*
 * Bookmark record stored by Room in the bookmarks table and serialized by Moshi, with each column
 * and JSON key sharing the same snake_case name.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * serverId and syncedAt default to null and priority to 0, so a caller may omit them. isDeleted is
 * an Int, not a Boolean, in both the table and the JSON. The timestamps are Longs, while syncedAt
 * is a Double.
 */
@Entity(tableName = "bookmarks")
@JsonClass(generateAdapter = true)
data class Bookmark(
        @PrimaryKey @ColumnInfo(name = "id") @Json(name = "id")
        val id: String,

        @ColumnInfo(name = "server_id") @Json(name = "server_id")
        val serverId: Int? = null,

        @ColumnInfo(name = "title") @Json(name = "title")
        val title: String,

        @ColumnInfo(name = "description") @Json(name = "description")
        val description: String,

        @ColumnInfo(name = "priority") @Json(name = "priority")
        val priority: Int = 0,

        @ColumnInfo(name = "created_at") @Json(name = "created_at")
        val createdAt: Long,

        @ColumnInfo(name = "updated_at") @Json(name = "updated_at")
        val updatedAt: Long,

        @ColumnInfo(name = "synced_at") @Json(name = "synced_at")
        val syncedAt: Double? = null,

        @ColumnInfo(name = "is_deleted") @Json(name = "is_deleted")
        val isDeleted: Int
)
