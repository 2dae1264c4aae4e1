/*
 * A request body that sends BoardListModel-wrapped board lists under the board_lists JSON key.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoardListUpdateRequest(

        @Json(name = "board_lists")
        val lists: List<BoardListModel>

)
