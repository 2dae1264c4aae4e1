/*
 * Decoded reply to deleting a board list: a required success value and list id, plus optional ids
 * of notes and repeating tasks.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeleteBoardListResponse(
    @Json(name = "success")
    val success: Int,
    @Json(name = "list_id")
    val listId: Int,
    @Json(name = "note_ids")
    val noteIds: List<Int>?,
    @Json(name = "repeating_task_ids")
    val rtaskIds: List<Int>?
)
