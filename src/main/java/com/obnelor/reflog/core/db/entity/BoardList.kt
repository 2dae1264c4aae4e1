package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A list of the board, stored in board_lists. Its notes are in board_items and its position on
 * the board in list_order.
 */
@Entity(tableName = "board_lists")
data class BoardList(
    @PrimaryKey
    @ColumnInfo(name = "id") val id: String,
    @ColumnInfo(name = "server_id") val serverId: Int? = null,
    @ColumnInfo(name = "board_id") val boardId: String,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "color") val color: String? = null,
    @ColumnInfo(name = "sort_order") val sortOrder: Int,
    @ColumnInfo(name = "board_order") val boardOrder: Float = 16384.0F,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
    @ColumnInfo(name = "is_deleted") val isDeleted: Int,
    @ColumnInfo(name = "is_archived") val isArchived: Int = 0,
    @ColumnInfo(name = "synced_at") val syncedAt: Double? = null
)
