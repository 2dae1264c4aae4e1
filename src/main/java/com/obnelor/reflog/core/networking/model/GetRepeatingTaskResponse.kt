/*
 * Wraps a batch of repeating tasks with related tags, board lists and deleted ids; tags and lists
 * satisfy HasTags and BoardListPayload, and only tasks is required.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetRepeatingTaskResponse(
        @Json(name = "repeating_tasks")
        val tasks: List<GetRepeatingTask>,
        @Json(name = "tags")
        override val tags: List<Tag>?,
        @Json(name = "board_lists")
        override val lists: List<NBoardList>?,
        @Json(name = "deleted_ids")
        val deletedIds: List<Int>?
) : HasTags, BoardListPayload
