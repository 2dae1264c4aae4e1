/*
 * Pairs a list id with its ordering value, carried as list_id and list_order in JSON.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BoardListOrder(

        @Json(name = "list_id")
        val listId: Int,

        @Json(name = "list_order")
        val order: Double
)
