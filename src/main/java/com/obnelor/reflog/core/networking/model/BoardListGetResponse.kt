/*
 * Holds board lists, optional update errors and deleted list ids, read from the board_lists, error
 * and deleted_ids JSON keys.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoardListGetResponse(
        @Json(name = "board_lists")
        override val lists: List<NBoardList>,

        @Json(name = "error")
        val errors: List<UpdateError>?,

        @Json(name = "deleted_ids")
        val deletedIds: List<Int>
) : BoardListPayload
