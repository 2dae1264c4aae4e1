/*
 * Models a polling fetch reply with one nullable section per kind of item, plus a tag list exposed
 * through HasTags. isValid checks the whole reply in one call.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PollingGetResponse(
    @Json(name = "notes") val notes: NoteGetResponse?,
    @Json(name = "templates") val templates: BookmarkGetResponse?,
    @Json(name = "reminders") val reminders: ReminderGetResponse?,
    @Json(name = "repeating_tasks") val rTasks: GetRepeatingTaskResponse?,
    @Json(name = "board_lists") val lists: BoardListGetResponse?,
    @Json(name = "tags") override val tags: List<Tag>?
) : HasTags {

    // True only when every part of the response passes its check and there are no tags.
    fun isValid(): Boolean {
        // The checks short-circuit, so the first failing one returns false without running the
        // rest, and lists goes through isEmptyResponse instead of an isValid check.
        if (!notes.isValid() ||
            !templates.isValid() ||
            !reminders.isValid() ||
            !rTasks.isValid() ||
            !tags.isNullOrEmpty() ||
            !isEmptyResponse(lists)) {
            return false
        }

        return true
    }
}
