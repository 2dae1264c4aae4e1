/*
 * Response body that carries pushed bookmarks under the required JSON key templates, along with an
 * optional list of update errors.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.PushedBookmark
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BookmarkUpdateResponse(
        @Json(name = "templates")
        val bookmarks: List<PushedBookmark>,
        @Json(name = "errors")
        val errors: List<UpdateError>?
)
