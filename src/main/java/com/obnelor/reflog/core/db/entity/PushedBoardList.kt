/*
 * Moshi JSON model for a pushed board list, pairing the local id with its server id and
 * timestamps.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter maps the snake_case JSON keys; updated_at is read as a Long, synced_at as
 * a Double.
 */
@JsonClass(generateAdapter = true)
data class PushedBoardList(
        @Json(name = "id") val id: String,
        @Json(name = "server_id") val serverId: Int,
        @Json(name = "updated_at") val updatedAt: Long,
        @Json(name = "synced_at") val syncedAt: Double
)
