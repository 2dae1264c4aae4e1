package com.obnelor.reflog.core.db.entity

/**
 * Pairs one checklist with one note by id; holds nothing else.
 */
data class NoteChecklist(
        val checklistId: String,
        val noteId: String
)
