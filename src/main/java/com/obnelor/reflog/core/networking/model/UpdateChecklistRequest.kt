/*
 * Wraps a list of UpdateChecklist entries under the single JSON key checklists.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateChecklistRequest(
    @Json(name = "checklists")
    val checklists: List<UpdateChecklist>
)
