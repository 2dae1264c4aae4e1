/*
 * Room queries behind the board. Lists are read in sort_order with deleted rows filtered out,
 * written by replace-on-conflict inserts, and marked as pushed after sync through markListsPushed.
 * Note membership, list order and repeating-task links live in separate tables keyed by list id.
 * Deleting a list row therefore leaves those rows in place unless the matching delete is also
 * called. Room generates the abstract methods; the two open ones call them.
 */
package com.obnelor.reflog.core.db.dao

import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.obnelor.reflog.core.db.entity.BoardList
import com.obnelor.reflog.core.db.entity.BoardListId
import com.obnelor.reflog.core.db.entity.BoardListNote
import com.obnelor.reflog.core.db.entity.BoardListOrder
import com.obnelor.reflog.core.db.entity.BoardListRepeatingTask
import com.obnelor.reflog.core.db.entity.BoardOrder
import com.obnelor.reflog.core.db.entity.Note
import com.obnelor.reflog.core.db.entity.PushedBoardList

/**
 * Board lists (board_lists), the notes on them (board_items), their order on the board
 * (list_order) and the repeating tasks that put new notes on them (board_list_repeating_tasks).
 */
@Dao
abstract class BoardDao {

    /**
     * Active means neither deleted nor archived. countActive uses the same filter, so it equals
     * the size of this list.
     */
    @Query("SELECT * FROM board_lists WHERE is_deleted = 0 AND is_archived = 0 ORDER BY sort_order")
    abstract fun getActiveLists(): List<BoardList>

    @Query("SELECT COUNT(*) FROM board_lists WHERE is_deleted = 0 AND is_archived = 0")
    abstract fun countActive(): Int

    /**
     * Includes archived lists, but still not deleted ones.
     */
    @Query("SELECT * FROM board_lists WHERE is_deleted = 0 ORDER BY sort_order")
    abstract fun getAllLists(): List<BoardList>

    /**
     * Lists changed since they were last pushed, or never pushed.
     */
    @Query("SELECT * FROM board_lists WHERE synced_at IS NULL OR updated_at > synced_at")
    abstract fun getPendingLists(): List<BoardList>

    /**
     * Archived lists of the board are included.
     */
    @Query("SELECT * FROM board_lists WHERE board_id = :boardId AND is_deleted = 0 ORDER BY sort_order")
    abstract fun getListsForBoard(boardId: String): List<BoardList>

    /**
     * Every row, deleted and archived lists included.
     */
    @Query("SELECT id, server_id FROM board_lists")
    abstract fun getListIds(): List<BoardListId>

    /**
     * No is_deleted filter, so the row is still returned after markListDeleted.
     */
    @Query("SELECT * FROM board_lists WHERE id = :id")
    abstract fun findList(id: String): BoardList?

    @Query("SELECT * FROM board_lists WHERE server_id = :serverId")
    abstract fun findListByServerId(serverId: Int): BoardList?

    @Query("SELECT * FROM board_lists WHERE server_id IN (:serverIds)")
    abstract fun getListsByServerIds(serverIds: List<Int>): List<BoardList>

    /**
     * Also works as an update: a list with an existing id replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertList(list: BoardList)

    /**
     * Matches by primary key and returns the number of rows changed.
     */
    @Update
    abstract fun updateList(list: BoardList): Int

    /**
     * getPendingLists compares updated_at with synced_at. For example, updatedAt 100 with syncedAt
     * 100.0 keeps the list out of getPendingLists until a later edit sets updated_at above 100.
     */
    @Query("UPDATE board_lists SET server_id = :serverId, updated_at = :updatedAt, synced_at = :syncedAt WHERE id = :id")
    abstract fun markListPushed(id: String, serverId: Int, updatedAt: Long, syncedAt: Double): Int

    @Transaction
    open fun markListsPushed(lists: List<PushedBoardList>) {
        lists.forEach { markListPushed(it.id, it.serverId, it.updatedAt, it.syncedAt) }
    }

    /**
     * Removes the row for good. markListDeleted instead keeps the row as a soft delete, which
     * getPendingLists still returns.
     */
    @Query("DELETE FROM board_lists WHERE id = :id")
    abstract fun deleteList(id: String): Int

    /**
     * Setting updated_at along with is_deleted makes the row pending for the next push once time
     * is past synced_at.
     */
    @Query("UPDATE board_lists SET is_deleted = 1, updated_at = :time WHERE id = :id")
    abstract fun markListDeleted(id: String, time: Long): Int

    // board_items

    @Query("SELECT notes.* FROM notes INNER JOIN board_items ON board_items.note_id = notes.id " +
            "WHERE board_items.list_id = :listId AND notes.is_deleted = 0 ORDER BY board_items.position")
    /**
     * Notes of one list in board_items.position order. Deleted notes are skipped, but their
     * board_items rows stay.
     */
    abstract fun getDraftNotes(listId: String): List<Note>

    /**
     * A row with the same key is overwritten instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertListNote(note: BoardListNote)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertListNotes(notes: List<BoardListNote>)

    /**
     * Removes the given notes from whichever lists hold them; the notes themselves are untouched.
     */
    @Query("DELETE FROM board_items WHERE note_id IN (:noteIds)")
    abstract fun deleteListNotes(noteIds: List<String>): Int

    /**
     * Empties a list without touching the notes themselves.
     */
    @Query("DELETE FROM board_items WHERE list_id = :listId")
    abstract fun deleteItemsOfList(listId: String): Int

    /**
     * Returns every board_items row for the note, so more than one row can come back.
     */
    @Query("SELECT * FROM board_items WHERE note_id = :noteId")
    abstract fun findListNotes(noteId: String): List<BoardListNote>

    @Query("SELECT * FROM board_items WHERE note_id IN (:noteIds)")
    abstract fun getListNotesByNoteIds(noteIds: List<String>): List<BoardListNote>

    /**
     * One row per note on the given lists. dueDate is the note's start_date (an epoch day).
     */
    @Query("SELECT board_items.list_id AS listId, notes.note_type AS type, notes.task_status AS status, " +
            "notes.start_date AS dueDate FROM board_items INNER JOIN notes ON notes.id = board_items.note_id " +
            "WHERE board_items.list_id IN (:listIds) AND notes.is_deleted = 0")
    /**
     * Room maps each column onto DraftStatus by its alias. dueDate is null when start_date is
     * null.
     */
    abstract fun getDraftStatuses(listIds: List<String>): List<DraftStatus>

    /**
     * One row per note on any list, holding the list id.
     */
    @Query("SELECT board_items.list_id AS id FROM board_items INNER JOIN notes ON notes.id = board_items.note_id " +
            "WHERE notes.is_deleted = 0")
    /**
     * A list id appears once per live note, so a list with three notes yields three entries and an
     * empty list yields none.
     */
    abstract fun getListEntries(): List<ListEntry>

    @Query("SELECT board_items.list_id AS id, COUNT(*) AS count FROM board_items " +
            "INNER JOIN notes ON notes.id = board_items.note_id WHERE notes.is_deleted = 0 GROUP BY board_items.list_id")
    /**
     * Lists with no live notes get no row at all, rather than a row with a count of 0.
     */
    abstract fun getListNoteCounts(): List<ListCount>

    // list_order

    @Query("SELECT * FROM list_order WHERE list_id = :listId")
    abstract fun getListOrder(listId: String): BoardListOrder?

    @Query("SELECT MIN(list_order) AS first, MAX(list_order) AS last FROM list_order")
    abstract fun getBoardOrder(): BoardOrder?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertListOrder(order: BoardListOrder)

    /**
     * An upsert through the REPLACE insert: any existing order row for the list is overwritten,
     * and a null order is stored as null.
     */
    open fun updateListOrder(listId: String, order: Float?, updatedAt: Long) {
        insertListOrder(BoardListOrder(listId, order, updatedAt))
    }

    @Query("DELETE FROM list_order WHERE list_id = :listId")
    abstract fun deleteListOrder(listId: String): Int

    // board_list_repeating_tasks

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertRepeatingTask(item: BoardListRepeatingTask)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertRepeatingTasks(items: List<BoardListRepeatingTask>)

    /**
     * Updates by primary key and returns the number of rows changed.
     */
    @Update
    abstract fun updateRepeatingTasks(items: List<BoardListRepeatingTask>): Int

    /**
     * Every list link of the task.
     */
    @Query("SELECT * FROM board_list_repeating_tasks WHERE task_id = :taskId")
    abstract fun findRepeatingTasks(taskId: String): List<BoardListRepeatingTask>

    @Query("SELECT * FROM board_list_repeating_tasks WHERE list_id = :listId")
    abstract fun getRepeatingTasksForList(listId: String): List<BoardListRepeatingTask>

    @Query("SELECT * FROM board_list_repeating_tasks WHERE task_id IN (:taskIds)")
    abstract fun getRepeatingTasksByIds(taskIds: List<String>): List<BoardListRepeatingTask>

    @Query("SELECT COUNT(*) FROM board_list_repeating_tasks WHERE list_id = :listId")
    abstract fun countRepeatingTasks(listId: String): Int

    /**
     * Unlinks the task from every list.
     */
    @Query("DELETE FROM board_list_repeating_tasks WHERE task_id = :taskId")
    abstract fun deleteRepeatingTask(taskId: String): Int

    /**
     * Removes the list's task links; the repeating tasks themselves are untouched.
     */
    @Query("DELETE FROM board_list_repeating_tasks WHERE list_id = :listId")
    abstract fun deleteRepeatingTasksForList(listId: String): Int

    /**
     * Result row of getDraftStatuses; the ColumnInfo names match the SQL aliases.
     */
    data class DraftStatus(
        @ColumnInfo(name = "listId") val listId: String,
        @ColumnInfo(name = "type") val type: Int,
        @ColumnInfo(name = "status") val status: Int,
        @ColumnInfo(name = "dueDate") val dueDate: Long?
    )

    /**
     * Result row of getListEntries.
     */
    data class ListEntry(@ColumnInfo(name = "id") val id: String)

    /**
     * Result row of getListNoteCounts; a list appears here only if it has at least one live note.
     */
    data class ListCount(
        @ColumnInfo(name = "id") val id: String,
        @ColumnInfo(name = "count") val count: Int
    )
}
