/*
 * A Room table of reminder patterns for repeating tasks. Each row's task_id must equal an existing
 * RepeatingTask id, and deleting that task removes its rows through the cascade. The row id is
 * assigned by the database.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

@Entity(
    tableName = "repeating_task_reminders",
    foreignKeys = [
        ForeignKey(
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("task_id"),
            entity = RepeatingTask::class,
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class RepeatingTaskReminderPattern(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "id")
    val id: Int,
        @ColumnInfo(name = "task_id", index = true)
    val taskId: String,
        val pattern: String)
