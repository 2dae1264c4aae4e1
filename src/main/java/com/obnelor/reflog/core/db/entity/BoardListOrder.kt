package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The position of a board list on the board (table list_order).
 */
@Entity(tableName = "list_order")
data class BoardListOrder(
    @PrimaryKey
    @ColumnInfo(name = "list_id") val listId: String,
    @ColumnInfo(name = "list_order") val order: Float?,
    @ColumnInfo(name = "updated_at") val updatedAt: Long
)
