/*
 * Reminder payload sent to the server; rel_time, held in pattern, is the only optional field.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReminderToPush(
    @Json(name = "local_id")
    val id: String,

    @Json(name = "timestamp")
    val timestamp: Long,

    @Json(name = "rel_time")
    val pattern: String?
)
