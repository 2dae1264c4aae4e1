/*
 * Request body carrying optional id lists for notes, repeating tasks, tags, board lists, reminders
 * and templates; any list left out stays null.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FullSyncRequest(
    @Json(name = "note_ids") val noteIds: List<Int>? = null,
    @Json(name = "repeating_task_ids") val rtaskIds: List<Int>? = null,
    @Json(name = "tag_ids") val tagIds: List<Int>? = null,
    @Json(name = "board_list_ids") val boardListIds: List<Int>? = null,
    @Json(name = "reminder_ids") val reminderIds: List<Int>? = null,
    @Json(name = "template_ids") val templateIds: List<Int>? = null
)
