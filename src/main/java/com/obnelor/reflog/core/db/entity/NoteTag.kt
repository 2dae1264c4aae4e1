package com.obnelor.reflog.core.db.entity

/**
 * Pairs a tag id with a note id, both as strings.
 */
data class NoteTag(val tagId: String, val noteId: String)
