/*
 * Response body for one bookmark, read from the JSON key template, with optional tag ids and an
 * optional checklist.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Bookmark
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetBookmark(
    @Json(name = "template") val bookmark: Bookmark,
    @Json(name = "tag_ids") val tags: List<Int>?,
    @Json(name = "checklist") val checklist: ChecklistModel?
)
