/*
 * Holds one note's sync record, and each @Json maps a property to its snake_case key, such as
 * deleted to is_deleted.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushedNote(
    @Json(name = "id")
    val id: String,
    @Json(name = "server_id")
    val serverId: Int,
    @Json(name = "updated_at")
    val updatedAt: Long,
    @Json(name = "synced_at")
    val syncedAt: Double,
    @Json(name = "is_deleted")
    val deleted: Int,
)
