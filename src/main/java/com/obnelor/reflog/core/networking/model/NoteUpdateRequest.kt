/*
 * Request body holding a required list of UpdateNote values under notes.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NoteUpdateRequest(
        @Json(name = "notes")
        val notes: List<UpdateNote>
)
