package com.obnelor.reflog.features.checklist

import org.threeten.bp.ZonedDateTime

/**
 * One item of a checklist. entryId is the checklist it belongs to; position orders the items.
 */
data class ChecklistItem2(
        val id: String,
        val serverId: Int? = null,
        val entryId: String,
        val title: String,
        val isDone: Boolean = false,
        val position: Int = 0,
        val createdAt: ZonedDateTime = ZonedDateTime.now(),
        val updatedAt: ZonedDateTime = ZonedDateTime.now(),
        val completedAt: ZonedDateTime? = null,
        val syncedAt: Double? = null,
        val deleted: Boolean = false
)

/**
 * A checklist with its items in order.
 */
data class Checklist2(
        val id: String,
        val serverId: Int? = null,
        val title: String = "",
        val items: List<ChecklistItem2> = emptyList(),
        val createdAt: ZonedDateTime = ZonedDateTime.now(),
        val updatedAt: ZonedDateTime = ZonedDateTime.now(),
        val syncedAt: Double? = null,
        val deleted: Boolean = false
) {
    fun items(): List<ChecklistItem2> = items
}

/**
 * The edit sheet's actions on one item.
 */
enum class ChecklistItemAction { DELETE, MARK_AS_DONE, MARK_AS_INCOMPLETE }

/**
 * The checklist as the editor holds it when the note is saved.
 */
data class ChecklistSnapshot(val noteId: String?, val checklist: Checklist2?)
