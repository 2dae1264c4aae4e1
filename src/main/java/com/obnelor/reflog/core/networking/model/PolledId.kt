/*
 * Holds one polled entry: an integer server_id, a fractional synced_at number and an integer
 * is_deleted value.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PolledId(
        @Json(name = "server_id")
        val serverId: Int,

        @Json(name = "synced_at")
        val syncedAt: Double,

        @Json(name = "is_deleted")
        val deleted: Int
)
