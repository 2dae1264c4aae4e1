/*
 * A Room DAO that stores tag links for three kinds of owner, namely notes, reminders and repeating
 * tasks, and reads the live tags back for them. Each kind has insert, delete and single-owner read
 * queries. The multi-owner reads select tag rows carrying owner_id, split the ids into chunks of
 * 400 and group the rows into per-owner sets. Every select filters out tags with is_deleted set.
 */
package com.obnelor.reflog.core.db.repository

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.entity.NoteTag
import com.obnelor.reflog.core.db.entity.ReminderTag
import com.obnelor.reflog.core.db.entity.RepeatingTaskTag

/**
 * Tags and their links to notes (note_tags), reminders (reminder_tags) and repeating tasks
 * (repeating_tasks_tags).
 */
@Dao
abstract class TagRepository {

    /**
     * With ignoreExisting, links already stored are left as they are.
     */
    @Transaction
    open fun saveNoteTags(tags: List<NoteTag>, ignoreExisting: Boolean = false) {
        // Either insert runs inside this method's transaction.
        if (ignoreExisting) insertNoteTagsIgnore(tags) else insertNoteTags(tags)
    }

    /**
     * REPLACE overwrites a conflicting stored link with the new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertNoteTags(tags: List<NoteTag>)

    /**
     * IGNORE skips each row that conflicts with a stored one and inserts the rest.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    protected abstract fun insertNoteTagsIgnore(tags: List<NoteTag>)

    /**
     * This returns the number of link rows removed; the tags themselves stay.
     */
    @Query("DELETE FROM note_tags WHERE note_id = :noteId")
    abstract fun deleteNoteTags(noteId: String): Int

    @Delete
    abstract fun removeNoteTags(tags: List<NoteTag>): Int

    /**
     * Unknown or deleted ids are simply missing, so the result can be shorter than ids.
     */
    @Query("SELECT id, server_id, name, color FROM tags WHERE id IN (:ids) AND is_deleted = 0")
    abstract fun findTags(ids: List<String>): List<MiniTag>

    @Query("SELECT tags.id, tags.server_id, tags.name, tags.color FROM tags " +
            "INNER JOIN note_tags ON note_tags.tag_id = tags.id WHERE note_tags.note_id = :noteId AND tags.is_deleted = 0")
    abstract fun getMiniTags(noteId: String): List<MiniTag>

    @Query("SELECT tags.id, tags.server_id, tags.name, tags.color, note_tags.note_id AS owner_id FROM tags " +
            "INNER JOIN note_tags ON note_tags.tag_id = tags.id WHERE note_tags.note_id IN (:noteIds) AND tags.is_deleted = 0")
    /**
     * owner_id carries note_tags.note_id, so after the join the rows of many notes can still be
     * told apart.
     */
    protected abstract fun getNoteTagRows(noteIds: List<String>): List<OwnedTag>

    /**
     * Notes without tags are absent from the map.
     */
    open fun getMiniTagSets(noteIds: List<String>): Map<String, Set<MiniTag>> {
        // Example: 900 ids run as three queries of 400, 400 and 100 ids, which keeps each IN list
        // well under SQLite's bound-parameter limit. The rows are merged before grouping.
        return noteIds.chunked(400).flatMap { getNoteTagRows(it) }.toTagSets()
    }

    /**
     * Tags whose name contains the text.
     */
    @Query("SELECT id, server_id, name, color FROM tags WHERE is_deleted = 0 AND name LIKE '%' || :text || '%'")
    abstract fun getTagsMatching(text: String): List<MiniTag>

    /**
     * With REPLACE, re-adding a stored reminder-tag link overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addTags(tags: List<ReminderTag>)

    @Delete
    abstract fun removeTags(tags: List<ReminderTag>): Int

    /**
     * This clears every tag link of one reminder, whatever its tags.
     */
    @Query("DELETE FROM reminder_tags WHERE reminder_id = :reminderId")
    abstract fun removeTagsOf(reminderId: String): Int

    @Query("SELECT tags.id, tags.server_id, tags.name, tags.color FROM tags " +
            "INNER JOIN reminder_tags ON reminder_tags.tag_id = tags.id WHERE reminder_tags.reminder_id = :reminderId AND tags.is_deleted = 0")
    abstract fun tagsOfReminder(reminderId: String): List<MiniTag>

    @Query("SELECT tags.id, tags.server_id, tags.name, tags.color, reminder_tags.reminder_id AS owner_id FROM tags " +
            "INNER JOIN reminder_tags ON reminder_tags.tag_id = tags.id WHERE reminder_tags.reminder_id IN (:reminderIds) AND tags.is_deleted = 0")
    protected abstract fun getReminderTagRows(reminderIds: List<String>): List<OwnedTag>

    open fun tagsForReminders(reminderIds: List<String>): Map<String, Set<MiniTag>> {
        // Same chunk-and-group path as getMiniTagSets, keyed by reminder id; reminders without
        // tags have no key.
        return reminderIds.chunked(400).flatMap { getReminderTagRows(it) }.toTagSets()
    }

    @Query("SELECT tags.id, tags.server_id, tags.name, tags.color FROM tags " +
            "INNER JOIN repeating_tasks_tags ON repeating_tasks_tags.tag_id = tags.id WHERE repeating_tasks_tags.task_id = :taskId AND tags.is_deleted = 0")
    abstract fun getRepeatingTaskTags(taskId: String): List<MiniTag>

    @Query("SELECT tags.id, tags.server_id, tags.name, tags.color, repeating_tasks_tags.task_id AS owner_id FROM tags " +
            "INNER JOIN repeating_tasks_tags ON repeating_tasks_tags.tag_id = tags.id WHERE repeating_tasks_tags.task_id IN (:taskIds) AND tags.is_deleted = 0")
    protected abstract fun getRepeatingTaskTagRows(taskIds: List<String>): List<OwnedTag>

    open fun getRepeatingTaskTagsMap(taskIds: List<String>): Map<String, Set<MiniTag>> {
        // Same chunk-and-group path, keyed by repeating task id.
        return taskIds.chunked(400).flatMap { getRepeatingTaskTagRows(it) }.toTagSets()
    }

    @Transaction
    open fun addRepeatingTaskTags(tags: List<RepeatingTaskTag>, ignoreExisting: Boolean = false) {
        // Same choice as saveNoteTags: IGNORE keeps stored links, while REPLACE overwrites them.
        if (ignoreExisting) insertRepeatingTaskTagsIgnore(tags) else insertRepeatingTaskTags(tags)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertRepeatingTaskTags(tags: List<RepeatingTaskTag>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    protected abstract fun insertRepeatingTaskTagsIgnore(tags: List<RepeatingTaskTag>)

    @Delete
    abstract fun deleteRepeatingTaskTags(tags: List<RepeatingTaskTag>): Int

    /**
     * Unlike deleteRepeatingTaskTags, which removes the given rows, this drops all links of one
     * task.
     */
    @Query("DELETE FROM repeating_tasks_tags WHERE task_id = :taskId")
    abstract fun removeRepeatingTaskTags(taskId: String): Int

    private fun List<OwnedTag>.toTagSets(): Map<String, Set<MiniTag>> {
        // Example: rows (n1,t1), (n1,t2) and (n2,t1) give {n1: {t1, t2}, n2: {t1}}, and an owner
        // with no rows gets no key.
        return groupBy({ it.ownerId }, { MiniTag(it.id, it.serverId, it.name, it.color) })
            .mapValues { it.value.toSet() }
    }

    /**
     * A tag row with the id of the note, reminder or task it is linked to.
     */
    data class OwnedTag(
        @androidx.room.ColumnInfo(name = "id") val id: String,
        @androidx.room.ColumnInfo(name = "server_id") val serverId: Int?,
        @androidx.room.ColumnInfo(name = "name") val name: String,
        @androidx.room.ColumnInfo(name = "color") val color: String?,
        @androidx.room.ColumnInfo(name = "owner_id") val ownerId: String
    )
}
