/*
 * Room join row linking one tag to one note, so tags and notes relate many-to-many.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Indexing note_id lets lookups by note avoid the key, which starts with tag_id.
 */
@Entity(tableName = "note_tags", primaryKeys = ["tag_id", "note_id"])
data class NoteTag(@ColumnInfo(name = "tag_id") val tagId: String,
                   @ColumnInfo(name = "note_id", index = true) val noteId: String)
