/*
 * Wraps a single board list under the board_list JSON key.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoardListModel(

        @Json(name = "board_list")
        val list: NBoardList
)
