/*
 * Pairs a required list of PushedChecklistModel entries with an optional list of UpdateError
 * entries, keyed checklists and errors.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateChecklistResponse(
    @Json(name = "checklists")
    val checklists: List<PushedChecklistModel>,
    @Json(name = "errors")
    val errors: List<UpdateError>?
)
