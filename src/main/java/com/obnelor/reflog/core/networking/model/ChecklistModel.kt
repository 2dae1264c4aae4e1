/*
 * Pairs one checklist with its list of items, read from and written to the JSON keys checklist and
 * items. Neither may be null.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Checklist
import com.obnelor.reflog.core.db.entity.ChecklistItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChecklistModel(
        @Json(name = "checklist")
        val checklist: Checklist,
        @Json(name = "items")
        val items: List<ChecklistItem>
)
