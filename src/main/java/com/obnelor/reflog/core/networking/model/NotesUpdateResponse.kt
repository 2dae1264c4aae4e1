/*
 * Response body pairing a required list of PushedNote entries with an optional, nullable list of
 * UpdateError entries.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.PushedNote
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotesUpdateResponse(
        @Json(name = "notes")
        val notes: List<PushedNote>,

        @Json(name = "errors")
        val errors: List<UpdateError>?
)
