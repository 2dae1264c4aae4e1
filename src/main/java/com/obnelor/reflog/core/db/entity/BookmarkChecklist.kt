package com.obnelor.reflog.core.db.entity

/**
 * Links a checklist to a bookmark by id; neither id is nullable.
 */
data class BookmarkChecklist(val checklistId: String,
                             val bookmarkId: String)
