package com.obnelor.reflog.core.db.entity

/**
 * Holds a checklist id together with two counts of items, total and completed.
 */
data class ChecklistMetadata(
    val id: String,
    val total: Int,
    val completed: Int
)
