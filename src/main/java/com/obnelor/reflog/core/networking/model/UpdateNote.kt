/*
 * Request body that sends a note with optional tag ids, reminders, checklist id and board list
 * placement, mapping each property to a snake_case JSON key.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Note
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateNote(
        @Json(name = "note") val note: Note,
        @Json(name = "tag_ids") val tags: List<Int>?,
        @Json(name = "reminders") val reminders: List<ReminderToPush>?,
        @Json(name = "checklist_id") val checklistId: Int?,
        @Json(name = "board_list") val list: BoardListOrder?
)
