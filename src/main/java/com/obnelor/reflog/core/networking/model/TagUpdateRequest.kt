/*
 * Moshi model wrapping a required, non-null list of Tag entities under the JSON key tags.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TagUpdateRequest(
        @Json(name = "tags")
        val tags: List<Tag>
)
