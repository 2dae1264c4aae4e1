/*
 * Decodes board_lists into PushedBoardList entities and errors into an optional list of
 * UpdateError entries.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.PushedBoardList
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoardListUpdateResponse(

        @Json(name = "board_lists")
        val lists: List<PushedBoardList>,

        @Json(name = "errors")
        val errors: List<UpdateError>?
)
