package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo

/**
 * The server id of a synced row with the time it was last synced.
 */
data class SyncedItem(
    @ColumnInfo(name = "server_id") val serverId: Int,
    @ColumnInfo(name = "synced_at") val syncedAt: Double
)
