/*
 * Room join row linking one reminder to one note, so each side can relate to many of the other.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key allows each pair once; note_id has its own index because the key leads with
 * reminder_id.
 */
@Entity(tableName = "note_reminders", primaryKeys = ["reminder_id", "note_id"])
data class NoteReminder(@ColumnInfo(name = "reminder_id") val reminderId: String,
                        @ColumnInfo(name = "note_id", index = true) val noteId: String)
