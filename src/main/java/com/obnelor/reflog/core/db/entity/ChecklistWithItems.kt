package com.obnelor.reflog.core.db.entity

/**
 * A checklist with its items in list order.
 */
data class ChecklistWithItems(
    val checklist: Checklist,
    val items: List<ChecklistItem>
) {
    val id: String
        get() = checklist.id
}
