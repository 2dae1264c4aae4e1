/*
 * Pairs a PushedChecklist with its list of PushedChecklistItem entries for JSON. Both properties
 * are non-null, so a missing or null value for either key fails parsing.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.PushedChecklist
import com.obnelor.reflog.core.db.entity.PushedChecklistItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushedChecklistModel(
        @Json(name = "checklist") val checklist: PushedChecklist,
        @Json(name = "items") val items: List<PushedChecklistItem>
)
