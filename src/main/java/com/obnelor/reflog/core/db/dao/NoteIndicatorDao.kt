/*
 * Room data access for the notes table: writes, lookups, soft and hard deletes, date windows,
 * counts for statistics and marking notes as pushed to the server. Columns hold seconds, so the
 * queries that take milliseconds multiply the column by 1000 before comparing. findForSpan and
 * findForPeriod turn local calendar days into second bounds through startOfDay and hand them to
 * findBetween. markPushed runs one markNotePushed per note inside a single transaction.
 */
package com.obnelor.reflog.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obnelor.reflog.core.db.entity.NoteIndicator
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import com.obnelor.reflog.core.db.entity.Note
import com.obnelor.reflog.core.db.entity.PushedNote
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * The note table (notes). timestamp, created_at, updated_at and completed_at hold epoch seconds;
 * parameters named ...Millis are epoch milliseconds.
 */
@Dao
abstract class NoteIndicatorDao {

    /**
     * With REPLACE, a note whose id is already stored overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(note: Note)

    /**
     * The row is matched by primary key, and the method returns how many rows changed, so 0 means
     * the note is not stored.
     */
    @Update
    abstract fun update(note: Note): Int

    @Update
    abstract fun updateAll(notes: List<Note>): Int

    @Query("SELECT * FROM notes WHERE id = :id")
    abstract fun findById(id: String): Note?

    @Query("SELECT * FROM notes WHERE server_id IN (:serverIds)")
    abstract fun findByServerIds(serverIds: List<Int>): List<Note>

    @Query("SELECT * FROM notes WHERE id IN (:ids)")
    abstract fun findByIds(ids: List<String>): List<Note>

    /**
     * DISTINCT keeps a note that carries several of the given tags from appearing once for each
     * matching link.
     */
    @Query("SELECT DISTINCT notes.* FROM notes INNER JOIN note_tags ON note_tags.note_id = notes.id " +
            "WHERE note_tags.tag_id IN (:tagIds) AND notes.is_deleted = 0")
    abstract fun findByTagIds(tagIds: List<String>): List<Note>

    /**
     * Removes the row for good, unlike moveToTrash, and returns the number of rows deleted.
     */
    @Query("DELETE FROM notes WHERE id = :id")
    abstract fun deleteById(id: String): Int

    /**
     * Soft delete: the row stays, and every query here that filters on is_deleted = 0 skips it.
     */
    @Query("UPDATE notes SET is_deleted = 1, updated_at = :time WHERE id = :id")
    abstract fun moveToTrash(id: String, time: Long): Int

    /**
     * The caller writes the whole SQL, and its result columns must map onto Note.
     */
    @RawQuery(observedEntities = [Note::class])
    abstract fun rawQuery(query: SupportSQLiteQuery): List<Note>

    /**
     * The query must return one integer column, for example SELECT COUNT(*).
     */
    @RawQuery(observedEntities = [Note::class])
    abstract fun rawCount(query: SupportSQLiteQuery): Int

    /**
     * time is in seconds, because timestamp is compared directly. Notes with no date are left out.
     */
    @Query("SELECT * FROM notes WHERE is_deleted = 0 AND note_type = 1 AND task_status = 0 " +
            "AND timestamp IS NOT NULL AND timestamp < :time ORDER BY timestamp")
    abstract fun findUnfinishedBefore(time: Long): List<Note>

    /**
     * The window is half-open [start, end) in seconds, and it includes notes of any type.
     */
    @Query("SELECT * FROM notes WHERE is_deleted = 0 AND timestamp >= :start AND timestamp < :end ORDER BY timestamp")
    abstract fun findBetween(start: Long, end: Long): List<Note>

    /**
     * Notes of the next span days, today included.
     */
    open fun findForSpan(span: Int): List<Note> {
        // For example, with span = 3 on a Monday the bounds run from Monday 00:00 to Thursday
        // 00:00, which covers Monday to Wednesday. A span of 0 gives an empty window.
        val today = LocalDate.now()
        return findBetween(startOfDay(today), startOfDay(today.plusDays(span.toLong())))
    }

    /**
     * Notes of the last period days, today included.
     */
    open fun findForPeriod(period: Int): List<Note> {
        val today = LocalDate.now()
        // For example, period = 7 starts six days back and ends at tomorrow's start, which is
        // seven days. period = 1 gives today only, and period = 0 gives an empty window.
        return findBetween(startOfDay(today.minusDays(period.toLong() - 1)), startOfDay(today.plusDays(1)))
    }

    private fun startOfDay(date: LocalDate): Long {
        // Uses the device zone at call time. atStartOfDay places midnight correctly even on days
        // whose length is not 86400 seconds.
        return date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
    }

    /**
     * timeMillis is in milliseconds and is compared with timestamp * 1000. The earliest instance
     * comes first.
     */
    @Query("SELECT * FROM notes WHERE rtask_id = :repeatingId AND is_deleted = 0 " +
            "AND timestamp IS NOT NULL AND timestamp * 1000 >= :timeMillis ORDER BY timestamp")
    abstract fun findRepeatedInstances(repeatingId: String, timeMillis: Long): List<Note>

    /**
     * flag goes to rtask_excluded: a touched instance of a repeating task is kept out of later
     * regeneration.
     */
    @Query("UPDATE notes SET updated_at = :time, rtask_excluded = :flag WHERE id = :id")
    abstract fun touchNote(id: String, time: Long, flag: Int): Int

    /**
     * Returns the number of rows changed. Ids that are not found are ignored.
     */
    @Query("UPDATE notes SET updated_at = :time, rtask_excluded = :flag WHERE id IN (:ids)")
    abstract fun touchNotes(ids: List<String>, time: Long, flag: Int): Int

    /**
     * Leaves rtask_excluded as it is.
     */
    @Query("UPDATE notes SET updated_at = :time WHERE id IN (:ids)")
    abstract fun touchNotesNoFlag(ids: List<String>, time: Long): Int

    @Query("SELECT COUNT(*) FROM notes WHERE is_deleted = 0 AND note_type = 1 AND task_status = 1")
    abstract fun countCompletedTasks(): Int

    /**
     * The aliases map the columns onto NoteIndicator's fields. Both bounds are inclusive and are
     * compared with start_date in the units it is stored in.
     */
    @Query("SELECT id, note_type AS type, task_status AS status, priority, start_date AS startDate FROM notes " +
            "WHERE is_deleted = 0 AND start_date IS NOT NULL AND start_date >= :startDay AND start_date <= :endDay")
    abstract fun getIndicators(startDay: Long, endDay: Long): List<NoteIndicator>

    /**
     * Returns completion times already converted to milliseconds. The window is half-open.
     */
    @Query("SELECT completed_at * 1000 FROM notes WHERE is_deleted = 0 AND note_type = 1 AND task_status = 1 " +
            "AND completed_at IS NOT NULL AND completed_at * 1000 >= :startMillis AND completed_at * 1000 < :endMillis")
    abstract fun findCompletedTimestamps(startMillis: Long, endMillis: Long): List<Long>

    /**
     * Uses the same filter as findCompletedTimestamps but returns ids.
     */
    @Query("SELECT id FROM notes WHERE is_deleted = 0 AND note_type = 1 AND task_status = 1 " +
            "AND completed_at IS NOT NULL AND completed_at * 1000 >= :startMillis AND completed_at * 1000 < :endMillis")
    abstract fun findCompletedNoteIds(startMillis: Long, endMillis: Long): List<String>

    /**
     * Includes deleted notes.
     */
    @Query("SELECT id FROM notes")
    abstract fun getAllIds(): List<String>

    /**
     * Open tasks dated before the day, as findUnfinishedBefore selects them for the overdue list.
     */
    @Query("SELECT COUNT(*) FROM notes WHERE is_deleted = 0 AND note_type = 1 AND task_status = 0 " +
            "AND timestamp IS NOT NULL AND timestamp * 1000 < :dayMillis")
    /**
     * Takes milliseconds, while findUnfinishedBefore takes seconds, so the same instant must be
     * passed in the unit each one expects.
     */
    abstract fun countTasksOn(dayMillis: Long): Int

    @Query("SELECT COUNT(*) FROM notes WHERE is_deleted = 0 AND note_type = 1 AND task_status = 1 " +
            "AND completed_at * 1000 >= :startMillis AND completed_at * 1000 < :endMillis")
    /**
     * There is no IS NOT NULL check, but a NULL completed_at makes the comparisons false in SQL,
     * so such rows are not counted.
     */
    abstract fun countCompletedBetween(startMillis: Long, endMillis: Long): Int

    @Query("SELECT COUNT(*) FROM notes WHERE is_deleted = 0 AND note_type = 1 " +
            "AND timestamp * 1000 >= :startMillis AND timestamp * 1000 < :endMillis")
    /**
     * Counts tasks of any status. Undated tasks drop out through the NULL comparison.
     */
    abstract fun countTasksBetween(startMillis: Long, endMillis: Long): Int

    /**
     * Open tasks with no date in no list, as the Unplanned tab lists them.
     */
    @Query("SELECT COUNT(*) FROM notes WHERE is_deleted = 0 AND note_type = 1 AND task_status = 0 " +
            "AND timestamp IS NULL AND id NOT IN (SELECT note_id FROM board_items)")
    /**
     * A task placed on any board list is excluded through the board_items subquery.
     */
    abstract fun countAllTasks(): Int

    @Query("UPDATE notes SET server_id = :serverId, synced_at = :syncedAt WHERE id = :id")
    abstract fun markNotePushed(id: String, serverId: Int, syncedAt: Double): Int

    /**
     * All updates commit together or none do. An empty list writes nothing.
     */
    @Transaction
    open fun markPushed(notes: List<PushedNote>) {
        notes.forEach { markNotePushed(it.id, it.serverId, it.syncedAt) }
    }
}
