/*
 * Holds a NoteReminder record as exchanged in JSON, where the wire keys timestamp and rel_time map
 * to the properties startTime and pattern.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NoteReminder(
        @Json(name = "id")
        val id: Int,

        @Json(name = "local_id")
        val localId: String?,

        @Json(name = "timestamp")
        val startTime: Long,

        @Json(name = "rel_time")
        val pattern: String?
)
