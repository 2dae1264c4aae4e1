/*
 * Room row tying a repeating task to a board list; task_id is the primary key, so a task maps to
 * at most one list, and list_id is indexed.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@Entity(tableName = "board_list_repeating_tasks")
@JsonClass(generateAdapter = true)
data class BoardListRepeatingTask(
        @PrimaryKey @ColumnInfo(name = "task_id") val repeatingTaskId: String,
        @ColumnInfo(name = "list_id", index = true) val boardListId: String)
