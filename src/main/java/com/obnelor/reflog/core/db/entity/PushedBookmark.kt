package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The server's answer for one pushed bookmark.
 */
@JsonClass(generateAdapter = true)
data class PushedBookmark(
    @Json(name = "id") val id: String,
    @Json(name = "server_id") val serverId: Int,
    @Json(name = "updated_at") val updatedAt: Long,
    @Json(name = "synced_at") val syncedAt: Double
)
