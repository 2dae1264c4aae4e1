package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The server id of a synced row with the time it was last synced.
 */
@JsonClass(generateAdapter = true)
data class SyncedItem(
    @ColumnInfo(name = "server_id") @Json(name = "server_id") val serverId: Int,
    @ColumnInfo(name = "synced_at") @Json(name = "synced_at") val syncedAt: Double
)
