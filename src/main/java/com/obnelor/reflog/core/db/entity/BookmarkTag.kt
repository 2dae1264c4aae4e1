package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Pairs a tag id with a bookmark (template) id, as note_tags does for notes.
 */
@Entity(tableName = "bookmark_tags", primaryKeys = ["tag_id", "bookmark_id"])
data class BookmarkTag(@ColumnInfo(name = "tag_id") val tagId: String,
                       @ColumnInfo(name = "bookmark_id", index = true) val bookmarkId: String)
