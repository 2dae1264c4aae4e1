package com.obnelor.reflog.features.checklist

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.entity.ChecklistWithItems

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
}

/**
 * The stored checklist with its items as the model, in list order.
 */
fun ChecklistWithItems.toModel(): Checklist2 {
    return ChecklistFormatter.toChecklist(checklist)
            .copy(items = items.map { ChecklistFormatter.toChecklistItem(it) }.sortedBy { it.position })
}
