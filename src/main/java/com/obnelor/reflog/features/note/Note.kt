/*
 * Immutable note model holding text, timestamps, tags, reminders, checklist, board list, source
 * and a deleted flag. Created and updated both default to the moment of construction, so a copy
 * made with copy() keeps the originals unless they are passed explicitly. Type, task status,
 * priority, source and deleted have no defaults and must always be given.
 */
package com.obnelor.reflog.features.note

import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.reminders.SingleReminder2
import com.obnelor.reflog.priority.Priority
import org.threeten.bp.ZonedDateTime

data class Note(
        val id: String,
        val serverId: Int? = null,
        val title: String,
        val description: String,
        val created: ZonedDateTime = ZonedDateTime.now(),
        val updated: ZonedDateTime = ZonedDateTime.now(),
        val timestamp: BoardItem? = null,
        val completedAt: ZonedDateTime? = null,
        val syncedAt: Double? = null,
        val tags: Set<MiniTag> = emptySet(),
        val type: NoteType,
        val taskStatus: NoteStatus,
        val priority: Priority,
        val reminders: List<SingleReminder2> = emptyList(),
        val checklist: ChecklistMetadata? = null,
        val list: NoteBoardList? = null,
        val generatedBy: NoteSource,
        val repeatingTaskId: String? = null,
        val repeatingTaskExcluded: Boolean = false,
        val deleted: Boolean
) {
    /**
     * Falls back to the description only when the title is empty: title "" with description "Buy
     * milk" gives "Buy milk". A title of " " is not empty, so it is returned as is.
     */
    fun getDisplayTitle(): String {
        return if (title.isEmpty()) description else title
    }
}
