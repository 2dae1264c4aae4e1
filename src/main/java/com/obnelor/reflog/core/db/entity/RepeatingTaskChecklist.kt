/*
 * Links a repeating task to a checklist; task_id is the primary key, so each task has at most one
 * checklist row.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "repeating_task_checklists")
data class RepeatingTaskChecklist(@ColumnInfo(name = "checklist_id") val checklistId: String,
                                  @PrimaryKey @ColumnInfo(name = "task_id") val taskId: String)
