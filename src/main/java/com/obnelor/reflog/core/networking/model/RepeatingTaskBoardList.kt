/*
 * Moshi model holding one optional list id read from list_id.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RepeatingTaskBoardList(
    @Json(name = "list_id")
    val listId: Int?
)
