/*
 * Converts checklists between stored entities and models, and formats progress and share text.
 * Model-to-entity conversion flattens ZonedDateTime to epoch seconds and booleans to 1 or 0. The
 * reverse uses zonedDateTimeOf and compares status and deleted with 1, so any other stored value
 * reads as false. Progress text uses the counts in ChecklistMetadata, which toMetadata builds from
 * a model.
 */
package com.obnelor.reflog.features.checklist

import android.content.Context
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.datetime.zonedDateTimeOf
import com.xiayihui.tools.R
import com.obnelor.reflog.core.db.entity.Checklist as ChecklistEntity
import com.obnelor.reflog.core.db.entity.ChecklistItem as ChecklistItemEntity

/**
 * Text of checklists (progress, share lines) and conversion between stored rows and models.
 * Stored times are epoch seconds; status 1 is done.
 */
object ChecklistFormatter {

    /**
     * "done/total" in the given pattern, or "" when there is no checklist or it has no items.
     */
    fun format(metadata: ChecklistMetadata?, pattern: String): String {
        // A null or empty checklist gives "". Otherwise the pattern gets completed, then total:
        // with "%d/%d", 2 done of 5 gives "2/5".
        if (metadata == null || metadata.total <= 0) {
            return ""
        }
        return String.format(pattern, metadata.completed, metadata.total)
    }

    /**
     * This and formatSummaryWithPattern both delegate to format and add no logic.
     */
    fun formatProgress(metadata: ChecklistMetadata, pattern: String): String = format(metadata, pattern)

    fun formatSummaryWithPattern(metadata: ChecklistMetadata, pattern: String): String = format(metadata, pattern)

    /**
     * Uses the checklist_summary string resource, with completed and total as its arguments.
     */
    fun formatSummary(metadata: ChecklistMetadata, context: Context): String {
        return context.getString(R.string.checklist_summary, metadata.completed, metadata.total)
    }

    /**
     * One share line: a ticked or empty box and the title.
     */
    fun format(item: ChecklistItem2): String {
        // Done items get a ticked ballot box and open ones an empty box, then a space and the
        // title: a done "Milk" gives "☑ Milk".
        return (if (item.isDone) "\u2611 " else "\u2610 ") + item.title
    }

    fun replaceItem(items: List<ChecklistItem2>, item: ChecklistItem2): List<ChecklistItem2> {
        // Matches by id. An item whose id is absent from the list is not added, and the list comes
        // back unchanged.
        return items.map { if (it.id == item.id) item else it }
    }

    fun toMetadata(checklist: Checklist2): ChecklistMetadata {
        // Deleted items count toward neither number: 4 items with one deleted and two done give
        // total 3, completed 2.
        val items = checklist.items.filter { !it.deleted }
        return ChecklistMetadata(checklist.id, items.size, items.count { it.isDone })
    }

    /**
     * Items stay empty here; toModel fills them from the stored rows.
     */
    fun toChecklist(entity: ChecklistEntity): Checklist2 {
        return Checklist2(
                id = entity.id,
                serverId = entity.serverId,
                title = entity.title,
                createdAt = zonedDateTimeOf(entity.createdAt),
                updatedAt = zonedDateTimeOf(entity.updatedAt),
                syncedAt = entity.syncedAt,
                deleted = entity.deleted == 1
        )
    }

    /**
     * listId becomes entryId and order becomes position; a null completedAt stays null.
     */
    fun toChecklistItem(entity: ChecklistItemEntity): ChecklistItem2 {
        return ChecklistItem2(
                id = entity.id,
                serverId = entity.serverId,
                entryId = entity.listId,
                title = entity.title,
                isDone = entity.status == 1,
                position = entity.order,
                createdAt = zonedDateTimeOf(entity.createdAt),
                updatedAt = zonedDateTimeOf(entity.updatedAt),
                completedAt = entity.completedAt?.let { zonedDateTimeOf(it) },
                syncedAt = entity.syncedAt,
                deleted = entity.deleted == 1
        )
    }

    /**
     * Only the checklist row is built; items are converted one by one with toChecklistItemEntity.
     */
    fun toChecklistEntity(checklist: Checklist2): ChecklistEntity {
        return ChecklistEntity(
                id = checklist.id,
                serverId = checklist.serverId,
                title = checklist.title,
                createdAt = checklist.createdAt.toEpochSecond(),
                updatedAt = checklist.updatedAt.toEpochSecond(),
                syncedAt = checklist.syncedAt,
                deleted = if (checklist.deleted) 1 else 0
        )
    }

    /**
     * The inverse of toChecklistItem, so the two must map the same fields.
     */
    fun toChecklistItemEntity(item: ChecklistItem2): ChecklistItemEntity {
        return ChecklistItemEntity(
                id = item.id,
                serverId = item.serverId,
                listId = item.entryId,
                title = item.title,
                status = if (item.isDone) 1 else 0,
                createdAt = item.createdAt.toEpochSecond(),
                updatedAt = item.updatedAt.toEpochSecond(),
                completedAt = item.completedAt?.toEpochSecond(),
                order = item.position,
                deleted = if (item.deleted) 1 else 0,
                syncedAt = item.syncedAt
        )
    }
}
