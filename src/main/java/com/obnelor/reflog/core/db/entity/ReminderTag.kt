/*
 * Links tags to reminders: the composite key allows each pair once, and reminder_id gets its own
 * index.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "reminder_tags", primaryKeys = ["tag_id", "reminder_id"])
data class ReminderTag(@ColumnInfo(name = "tag_id") val tagId: String,
                  @ColumnInfo(name = "reminder_id", index = true) val reminderId: String)
