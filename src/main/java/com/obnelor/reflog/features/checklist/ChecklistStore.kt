package com.obnelor.reflog.features.checklist

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.entity.ChecklistWithItems
import com.obnelor.reflog.datetime.generateUuid
import org.threeten.bp.ZonedDateTime

/**
 * Writes checklists and their items to the checklists and checklist_items tables. Removed items
 * stay as rows marked deleted, so sync can pass the removal on.
 */
class ChecklistStore(private val database: ReflogDb = ReflogApp.getDatabase()) {

    fun save(checklist: Checklist2, removed: List<ChecklistItem2> = emptyList()) {
        val db = database.openHelper.writableDatabase
        database.runInTransaction {
            val row = ChecklistFormatter.toChecklistEntity(checklist)
            db.insert("checklists", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
                put("id", row.id)
                put("server_id", row.serverId)
                put("title", row.title)
                put("created_at", row.createdAt)
                put("updated_at", row.updatedAt)
                put("synced_at", row.syncedAt)
                put("deleted", row.deleted)
            })
            val items = checklist.items + removed.map { it.copy(deleted = true) }
            items.forEach { model ->
                val item = ChecklistFormatter.toChecklistItemEntity(model.copy(entryId = checklist.id))
                db.insert("checklist_items", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
                    put("id", item.id)
                    put("server_id", item.serverId)
                    put("checklist_id", item.listId)
                    put("title", item.title)
                    put("status", item.status)
                    put("created_at", item.createdAt)
                    put("updated_at", item.updatedAt)
                    put("completed_at", item.completedAt)
                    put("list_order", item.order)
                    put("deleted", item.deleted)
                    put("synced_at", item.syncedAt)
                })
            }
        }
    }

    /**
     * Stores a new checklist with the items of checklist id (a template's too) and returns its
     * metadata; null when there is no such checklist.
     */
    fun copy(id: String): ChecklistMetadata? {
        val source = database.checklistDao().fetchChecklist(id, allowTemplate = true)?.toModel() ?: return null
        val newId = generateUuid()
        val now = ZonedDateTime.now()
        val checklist = source.copy(id = newId, serverId = null, createdAt = now, updatedAt = now, syncedAt = null,
                items = source.items.map { it.copy(id = generateUuid(), serverId = null, entryId = newId, createdAt = now, updatedAt = now, syncedAt = null) })
        save(checklist)
        return ChecklistFormatter.toMetadata(checklist)
    }
}

/**
 * The stored checklist with its items as the model, in list order.
 */
fun ChecklistWithItems.toModel(): Checklist2 {
    return ChecklistFormatter.toChecklist(checklist)
            .copy(items = items.map { ChecklistFormatter.toChecklistItem(it) }.sortedBy { it.position })
}
