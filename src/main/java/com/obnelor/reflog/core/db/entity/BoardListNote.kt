package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A note placed on a board list (table board_items). A note sits on one list at most.
 */
@Entity(tableName = "board_items")
data class BoardListNote(
    @PrimaryKey
    @ColumnInfo(name = "note_id") val noteId: String,
    @ColumnInfo(name = "list_id", index = true) val boardListId: String,
    @ColumnInfo(name = "position") val position: Float
)
