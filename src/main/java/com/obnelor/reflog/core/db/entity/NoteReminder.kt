package com.obnelor.reflog.core.db.entity

/**
 * Pairs a reminder id with a note id, both as strings.
 */
data class NoteReminder(val reminderId: String, val noteId: String)
