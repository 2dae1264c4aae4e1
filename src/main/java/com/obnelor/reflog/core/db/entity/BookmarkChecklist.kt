/*
 * Room row linking a bookmark to a checklist; bookmark_id is the key, so a bookmark gets one
 * checklist, but a checklist may serve many.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bookmark_checklists")
data class BookmarkChecklist(@ColumnInfo(name = "checklist_id") val checklistId: String,
                             @PrimaryKey @ColumnInfo(name = "bookmark_id") val bookmarkId: String)
