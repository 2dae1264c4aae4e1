package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One line of a checklist. ChecklistItemJsonAdapter reads these fields in this order.
 */
@Entity(tableName = "checklist_items")
@JsonClass(generateAdapter = true)
data class ChecklistItem(
    @PrimaryKey
    @ColumnInfo(name = "id") @Json(name = "id") val id: String,
    @ColumnInfo(name = "server_id") @Json(name = "server_id") val serverId: Int? = null,
    @ColumnInfo(name = "checklist_id", index = true) @Json(name = "checklist_id") val listId: String,
    @ColumnInfo(name = "title") @Json(name = "title") val title: String,
    @ColumnInfo(name = "status") @Json(name = "status") val status: Int,
    @ColumnInfo(name = "created_at") @Json(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") @Json(name = "updated_at") val updatedAt: Long,
    @ColumnInfo(name = "completed_at") @Json(name = "completed_at") val completedAt: Long?,
    @ColumnInfo(name = "list_order") @Json(name = "list_order") val order: Int,
    @ColumnInfo(name = "deleted") @Json(name = "deleted") val deleted: Int,
    @ColumnInfo(name = "synced_at") @Json(name = "synced_at") val syncedAt: Double? = null
)
