/*
 * Room table linking each note to one checklist, since note_id is the key, indexed by checklist_id
 * for lookups.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "note_checklists")
data class NoteChecklist(
        @ColumnInfo(name = "checklist_id", index = true) val checklistId: String,
        @PrimaryKey @ColumnInfo(name = "note_id") val noteId: String
)
