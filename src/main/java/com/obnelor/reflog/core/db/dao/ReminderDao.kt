/*
 * Room data access for repeating reminders, the single reminders of notes, the links between notes
 * and reminders, and logged user actions. Most reads of repeating reminders skip rows with
 * is_deleted = 1, which softDeleteReminder sets. Single reminders reach their note only through
 * note_reminders, and removing them takes deleteNoteLinks and deleteRemindersByIds as separate
 * calls. markPushed writes server ids and sync times for a batch in one transaction.
 */
package com.obnelor.reflog.core.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.obnelor.reflog.core.db.entity.NoteReminder
import com.obnelor.reflog.core.db.entity.PushedReminder
import com.obnelor.reflog.core.db.entity.Reminder
import com.obnelor.reflog.core.db.entity.ReminderUserAction
import com.obnelor.reflog.core.db.entity.SingleReminder

/**
 * Repeating reminders (reminders), the single reminders of notes (single_reminders) with their
 * links (note_reminders), and what the user did with a reminder (reminder_actions). Times are
 * epoch seconds; parameters named ...Millis are milliseconds.
 */
@Dao
abstract class ReminderDao {

    /**
     * With REPLACE, a reminder whose key is already stored overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertReminder(reminder: Reminder)

    @Update
    abstract fun updateReminder(reminder: Reminder): Int

    /**
     * Also returns soft-deleted reminders.
     */
    @Query("SELECT * FROM reminders WHERE id = :id")
    abstract fun getReminder(id: String): Reminder?

    @Query("SELECT * FROM reminders WHERE server_id IN (:serverIds)")
    abstract fun getRemindersByRowIds(serverIds: List<Int>): List<Reminder>

    /**
     * state is compared with the enabled column.
     */
    @Query("SELECT * FROM reminders WHERE enabled = :state AND is_deleted = 0")
    abstract fun getByState(state: Int): List<Reminder>

    /**
     * status is compared with is_deleted, so 0 returns live reminders and 1 returns trashed ones.
     */
    @Query("SELECT * FROM reminders WHERE is_deleted = :status")
    abstract fun getByStatus(status: Int): List<Reminder>

    /**
     * Covers every row, deleted ones included.
     */
    @Query("SELECT id FROM reminders")
    abstract fun getAllReminderIds(): List<String?>

    @Query("SELECT * FROM reminders WHERE is_deleted = 0")
    abstract fun getAllRepeating(): List<Reminder>

    @Query("SELECT COUNT(*) FROM reminders WHERE is_deleted = 0")
    abstract fun countRepeating(): Int

    /**
     * Reminders that have started by the end of that day and not ended before it.
     */
    @Query("SELECT * FROM reminders WHERE is_deleted = 0 AND start_timestamp < :date + 86400 " +
            "AND (end_timestamp IS NULL OR end_timestamp >= :date)")
    /**
     * date is the epoch second of a day's start. For example, with date = D the result holds
     * reminders that start before D + 86400 and either have no end or end at or after D.
     */
    abstract fun getRepeatingForDate(date: Long): List<Reminder>

    @Query("SELECT reminders.* FROM reminders INNER JOIN reminder_tags ON reminder_tags.reminder_id = reminders.id " +
            "WHERE reminder_tags.tag_id = :tagId AND reminders.is_deleted = 0")
    /**
     * Matches a single tag.
     */
    abstract fun getByTag(tagId: String): List<Reminder>

    @Query("SELECT * FROM reminders WHERE is_deleted = 0 AND (title LIKE '%' || :query || '%' " +
            "OR description LIKE '%' || :query || '%')")
    /**
     * The match is a LIKE substring match, so % and _ in query act as wildcards. SQLite's LIKE
     * ignores case only for ASCII letters.
     */
    abstract fun searchReminders(query: String): List<Reminder>

    @Query("DELETE FROM reminders WHERE id = :id")
    abstract fun deleteReminderById(id: String): Int

    /**
     * Soft delete. The row stays but drops out of the reads that filter on is_deleted = 0.
     */
    @Query("UPDATE reminders SET is_deleted = 1, updated_at = :time WHERE id = :id")
    abstract fun softDeleteReminder(id: String, time: Long): Int

    @Query("UPDATE reminders SET server_id = :serverId, updated_at = :updatedAt, synced_at = :syncedAt WHERE id = :id")
    abstract fun markReminderPushed(id: String, serverId: Int, updatedAt: Long, syncedAt: Double): Int

    @Transaction
    open fun markPushed(reminders: List<PushedReminder>) {
        // Either all rows update or none do. Returned counts are ignored.
        reminders.forEach { markReminderPushed(it.id, it.serverId, it.updatedAt, it.syncedAt) }
    }

    // single reminders of notes

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSingleReminder(reminder: SingleReminder)

    /**
     * The day window is half-open: [date, date + 86400) in seconds.
     */
    @Query("SELECT * FROM single_reminders WHERE timestamp >= :date AND timestamp < :date + 86400 ORDER BY timestamp")
    abstract fun getSingleRemindersForDate(date: Long): List<SingleReminder>

    @Query("SELECT * FROM single_reminders WHERE id IN (:ids)")
    abstract fun getRemindersByIds(ids: List<String>): List<SingleReminder>

    /**
     * Returns the note's reminders in time order.
     */
    @Query("SELECT single_reminders.* FROM single_reminders INNER JOIN note_reminders " +
            "ON note_reminders.reminder_id = single_reminders.id WHERE note_reminders.note_id = :noteId ORDER BY timestamp")
    abstract fun getByNote(noteId: String): List<SingleReminder>

    /**
     * Leaves any rows in note_reminders untouched.
     */
    @Query("DELETE FROM single_reminders WHERE id IN (:ids)")
    abstract fun deleteRemindersByIds(ids: List<String>): Int

    /**
     * Single reminders of tasks (type 1).
     */
    @Query("SELECT COUNT(*) FROM single_reminders WHERE type = 1")
    abstract fun countTasks(): Int

    /**
     * With REPLACE, an existing link is overwritten instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertNoteReminder(link: NoteReminder)

    @Query("SELECT * FROM note_reminders WHERE note_id = :noteId")
    abstract fun getNoteLinks(noteId: String): List<NoteReminder>

    @Query("SELECT * FROM note_reminders WHERE note_id IN (:noteIds)")
    abstract fun getNoteRemindersByIds(noteIds: List<String>): List<NoteReminder>

    /**
     * Rows are matched by NoteReminder's primary key. Returns the number deleted.
     */
    @Delete
    abstract fun deleteNoteLinks(links: List<NoteReminder>): Int

    // user actions

    @Insert
    abstract fun insertUserAction(action: ReminderUserAction)

    /**
     * created_at is in seconds and is scaled to compare with the millisecond bounds of a half-open
     * window.
     */
    @Query("SELECT * FROM reminder_actions WHERE created_at * 1000 >= :fromMillis AND created_at * 1000 < :toMillis")
    abstract fun getActionsBetween(fromMillis: Long, toMillis: Long): List<ReminderUserAction>
}
