/*
 * Pairs a Checklist with its ChecklistItem list under the JSON keys checklist and items, both
 * non-null and required.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Checklist
import com.obnelor.reflog.core.db.entity.ChecklistItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateChecklist(
    @Json(name = "checklist")
    val checklist: Checklist,
    @Json(name = "items")
    val items: List<ChecklistItem>
)
