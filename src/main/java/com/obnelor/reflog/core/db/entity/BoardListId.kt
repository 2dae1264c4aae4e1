package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo

/**
 * The local and the server id of a board list.
 */
data class BoardListId(
    @ColumnInfo(name = "id") val id: String,
    @ColumnInfo(name = "server_id") val serverId: Int?
)
