package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonClass

/**
 * Joins a repeating task to a board list; JSON must supply both ids.
 */
@JsonClass(generateAdapter = true)
data class BoardListRepeatingTask(
        val repeatingTaskId: String,
        val boardListId: String)
