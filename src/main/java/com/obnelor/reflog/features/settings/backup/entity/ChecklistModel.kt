package com.obnelor.reflog.features.settings.backup.entity

import com.obnelor.reflog.core.db.entity.Checklist
import com.obnelor.reflog.core.db.entity.ChecklistItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A note's checklist with its items, as stored in the backup.
 */
@JsonClass(generateAdapter = true)
data class ChecklistModel(
    @Json(name = "checklist") val checklist: Checklist,
    @Json(name = "items") val items: List<ChecklistItem>,
    @Json(name = "schema_version") val schemaVersion: Int?
)
