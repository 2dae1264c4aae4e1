/*
 * Logs user actions on reminders, one row each, with an integer type and a Long created_at; Room
 * generates each row's id.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reminder_actions")
data class ReminderUserAction(@PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Int,
                              @ColumnInfo(name = "reminder_id", index = true) val reminderId: String,
                              @ColumnInfo(name = "type") val type: Int,
                              @ColumnInfo(name = "created_at") val createdAt: Long)
