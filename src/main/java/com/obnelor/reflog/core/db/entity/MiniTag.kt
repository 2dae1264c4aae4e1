/*
 * Tag value read through Room column names but not a table itself; serverId and color may be null.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo

data class MiniTag(
        @ColumnInfo(name = "id") val id: String,
        @ColumnInfo(name = "server_id") val serverId: Int?,
        @ColumnInfo(name = "name") val name: String,
        @ColumnInfo(name = "color") val color: String?
)
