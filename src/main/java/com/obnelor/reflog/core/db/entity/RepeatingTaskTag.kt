/*
 * A Room join table linking tags to repeating tasks, one row per pair. The composite primary key
 * rejects a duplicate tag_id and task_id pair. Deleting either the tag or the task removes the row
 * through its cascading foreign key.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

@Entity(
    tableName = "repeating_tasks_tags",
    primaryKeys = ["tag_id", "task_id"],
    foreignKeys = [
        ForeignKey(
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("tag_id"),
            entity = Tag::class, onDelete = ForeignKey.CASCADE),
        ForeignKey(
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("task_id"),
            entity = RepeatingTask::class, onDelete = ForeignKey.CASCADE
        )
    ]
)

/**
 * Each column has its own index, so tasks for a tag and tags for a task can both be looked up.
 */
data class RepeatingTaskTag(
    @ColumnInfo(name = "tag_id", index = true)
    val tagId: String,

    @ColumnInfo(name = "task_id", index = true)
    val taskId: String
)
