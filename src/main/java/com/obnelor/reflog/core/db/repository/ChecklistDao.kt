package com.obnelor.reflog.core.db.repository

import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.obnelor.reflog.core.db.entity.Checklist
import com.obnelor.reflog.core.db.entity.ChecklistItem
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.core.db.entity.ChecklistWithItems
import com.obnelor.reflog.core.db.entity.NoteChecklist
import com.obnelor.reflog.core.db.entity.RepeatingTaskChecklist

/**
 * Checklists (checklists, checklist_items) and their links to notes (note_checklists), repeating
 * tasks (repeating_task_checklists) and bookmarks (bookmark_checklists, the templates). An item
 * with status 1 is done.
 */
@Dao
abstract class ChecklistDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertNoteChecklist(link: NoteChecklist)

    @Query("DELETE FROM note_checklists WHERE note_id = :noteId")
    abstract fun deleteByNoteId(noteId: String): Int

    /**
     * Links the checklist to the note in place of any other; a null id only removes the link.
     */
    @Transaction
    open fun linkChecklist(noteId: String, checklistId: String?) {
        deleteByNoteId(noteId)
        if (checklistId != null) {
            insertNoteChecklist(NoteChecklist(checklistId, noteId))
        }
    }

    @Query("SELECT note_checklists.note_id AS owner_id, checklists.id AS id, COUNT(checklist_items.id) AS total, " +
            "SUM(CASE WHEN checklist_items.status = 1 THEN 1 ELSE 0 END) AS completed FROM note_checklists " +
            "INNER JOIN checklists ON checklists.id = note_checklists.checklist_id " +
            "LEFT JOIN checklist_items ON checklist_items.checklist_id = checklists.id AND checklist_items.deleted = 0 " +
            "WHERE note_checklists.note_id IN (:noteIds) AND checklists.deleted = 0 GROUP BY note_checklists.note_id")
    protected abstract fun getNoteMetadataRows(noteIds: List<String>): List<OwnedMetadata>

    /**
     * Notes without a checklist are absent from the map.
     */
    open fun getMetadataByNoteIds(noteIds: List<String>): Map<String, ChecklistMetadata> {
        return noteIds.chunked(400).flatMap { getNoteMetadataRows(it) }.toMetadataMap()
    }

    open fun getChecklistMetadata(noteId: String): ChecklistMetadata? {
        return getMetadataByNoteIds(listOf(noteId))[noteId]
    }

    @Query("SELECT repeating_task_checklists.task_id AS owner_id, checklists.id AS id, COUNT(checklist_items.id) AS total, " +
            "SUM(CASE WHEN checklist_items.status = 1 THEN 1 ELSE 0 END) AS completed FROM repeating_task_checklists " +
            "INNER JOIN checklists ON checklists.id = repeating_task_checklists.checklist_id " +
            "LEFT JOIN checklist_items ON checklist_items.checklist_id = checklists.id AND checklist_items.deleted = 0 " +
            "WHERE repeating_task_checklists.task_id IN (:taskIds) AND checklists.deleted = 0 GROUP BY repeating_task_checklists.task_id")
    protected abstract fun getTaskMetadataRows(taskIds: List<String>): List<OwnedMetadata>

    open fun getForRepeatingTasks(taskIds: List<String>): Map<String, ChecklistMetadata> {
        return taskIds.chunked(400).flatMap { getTaskMetadataRows(it) }.toMetadataMap()
    }

    open fun getForRepeatingTask(taskId: String): ChecklistMetadata? {
        return getForRepeatingTasks(listOf(taskId))[taskId]
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertTaskChecklist(link: RepeatingTaskChecklist)

    @Query("DELETE FROM repeating_task_checklists WHERE task_id = :taskId")
    protected abstract fun deleteTaskChecklist(taskId: String)

    /**
     * A null id removes the task's checklist link.
     */
    @Transaction
    open fun setForRepeatingTask(taskId: String, checklistId: String?) {
        deleteTaskChecklist(taskId)
        if (checklistId != null) {
            insertTaskChecklist(RepeatingTaskChecklist(checklistId, taskId))
        }
    }

    @Query("SELECT * FROM checklists WHERE id = :id AND deleted = 0")
    protected abstract fun findChecklistRow(id: String): Checklist?

    @Query("SELECT * FROM checklist_items WHERE checklist_id = :checklistId AND (deleted = 0 OR :includeDeleted) " +
            "ORDER BY list_order")
    protected abstract fun findItems(checklistId: String, includeDeleted: Boolean): List<ChecklistItem>

    @Query("SELECT COUNT(*) FROM bookmark_checklists WHERE checklist_id = :checklistId")
    protected abstract fun countTemplateLinks(checklistId: String): Int

    /**
     * Loads a checklist with its items; includeItems also brings the deleted items. A checklist
     * that belongs to a bookmark (a template) is returned only with allowTemplate.
     */
    @Transaction
    open fun fetchChecklist(id: String, includeItems: Boolean = false, allowTemplate: Boolean = false): ChecklistWithItems? {
        val checklist = findChecklistRow(id) ?: return null
        if (!allowTemplate && countTemplateLinks(id) > 0) {
            return null
        }
        return ChecklistWithItems(checklist, findItems(id, includeItems))
    }

    /**
     * Notes whose checklist title or one of its item titles contains the text.
     */
    @Query("SELECT DISTINCT note_checklists.note_id FROM note_checklists " +
            "INNER JOIN checklists ON checklists.id = note_checklists.checklist_id " +
            "LEFT JOIN checklist_items ON checklist_items.checklist_id = checklists.id AND checklist_items.deleted = 0 " +
            "WHERE checklists.deleted = 0 AND (checklists.title LIKE '%' || :text || '%' " +
            "OR checklist_items.title LIKE '%' || :text || '%')")
    abstract fun getChecklistNoteIds(text: String): List<String>

    /**
     * Stamps the checklist with this server id, so the next push sends it again.
     */
    @Query("UPDATE checklists SET updated_at = :time WHERE server_id = :serverId")
    abstract fun updateTimestamp(serverId: Int, time: Long): Int

    private fun List<OwnedMetadata>.toMetadataMap(): Map<String, ChecklistMetadata> {
        return associate { it.ownerId to ChecklistMetadata(it.id, it.total, it.completed) }
    }

    /**
     * Checklist counts with the id of the note or task the checklist belongs to.
     */
    data class OwnedMetadata(
        @ColumnInfo(name = "owner_id") val ownerId: String,
        @ColumnInfo(name = "id") val id: String,
        @ColumnInfo(name = "total") val total: Int,
        @ColumnInfo(name = "completed") val completed: Int
    )
}
