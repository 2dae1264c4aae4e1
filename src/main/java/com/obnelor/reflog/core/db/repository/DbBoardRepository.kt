/*
 * Reads and writes board lists, their note links, list and board orders, and repeating tasks
 * through BoardDao, converting entities to models on the way out. Suspend methods mostly wrap
 * their DAO work in withIo; the plain methods call the DAO on the caller's thread. Note counts are
 * laid over loaded lists by withNoteCounts. Every list deletion path goes through removeList,
 * which clears dependent rows before the list row. Draft notes are read and deleted through a
 * lazily built DbNoteRepository.
 */
package com.obnelor.reflog.core.db.repository

import app.ui.util.emptyAsNull
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.dao.BoardDao
import com.obnelor.reflog.core.db.entity.BoardList
import com.obnelor.reflog.core.db.entity.BoardListId
import com.obnelor.reflog.core.db.entity.BoardListNote
import com.obnelor.reflog.core.db.entity.BoardListOrder
import com.obnelor.reflog.core.db.entity.BoardListRepeatingTask
import com.obnelor.reflog.core.db.entity.BoardOrder
import com.obnelor.reflog.core.db.entity.PushedBoardList
import com.obnelor.reflog.datetime.applyInChunks
import com.obnelor.reflog.datetime.generateUuid
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.board.BoardListOrderUpdate
import com.obnelor.reflog.features.board.BoardListProgress
import com.obnelor.reflog.features.board.toEntity
import com.obnelor.reflog.features.board.toModel
import com.obnelor.reflog.features.board.toModels
import com.obnelor.reflog.features.note.Note2
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class DbBoardRepository(private val boardDao: BoardDao): BoardRepository {

    companion object {
        fun create(): DbBoardRepository {
            // Builds the repository on the DAO of the app-wide database.
            return DbBoardRepository(ReflogApp.getDatabase().boardDao())
        }
    }

    /**
     * Created on first use; only loadDrafts and deleteList touch it.
     */
    private val noteRepository: DbNoteRepository
            by lazy { DbNoteRepository.create() }

    override fun getActiveBoardLists(): List<BoardList2> {
        return boardDao.getActiveLists().toModels()
    }

    override suspend fun loadAllLists(): List<BoardList2> {
        return withIo {
            // Counts from the DAO replace each model's count, so these lists carry note counts,
            // unlike getActiveBoardLists.
            boardDao.getAllLists().map { it.toModel() }.withNoteCounts()
        }
    }

    override suspend fun loadListNames(): Map<String, Board> {
        return withIo {
            // Keyed by list id; if two rows share an id, the later one wins in toMap.
            boardDao.getAllLists().map { it.id to Board(it.id, it.title, it.color) }.toMap()
        }
    }

    override fun getPendingBoardLists(): List<BoardList2> {
        return boardDao.getPendingLists().toModels()
    }

    override suspend fun loadList(listId: String): BoardList2? {
        return withIo { findBoardList(listId) }
    }

    override suspend fun loadDrafts(listId: String): List<Note2> {
        return withIo {
            val draftNotes = boardDao.getDraftNotes(listId)
            noteRepository.toNoteList(draftNotes)
        }
    }

    override suspend fun loadBoardLists(boardId: String): List<BoardList2> {
        return boardDao.getListsForBoard(boardId).toModels()
    }

    override fun getBoardListIds(): List<BoardListId> {
        return boardDao.getListIds()
    }

    fun findBoardList(listId: String): BoardList2? {
        return boardDao.findList(listId)?.toModel()?.let {
            // Wraps the single model so it can reuse withNoteCounts; index 0 is always present
            // because the wrapped list has exactly one element.
            listOf(it).withNoteCounts()[0]
        }
    }

    override fun upsertBoardList(entity: BoardList): Boolean {
        // A null or empty id is rejected before any database access, and false tells the caller
        // nothing was written.
        if (entity.id.emptyAsNull() == null) {
            return false
        }

        val boardList = boardDao.findList(entity.id)
        // An incoming row is skipped only when the local row is already synced (serverId set) and
        // not older; for example local updatedAt 200 against incoming 150 skips, while a local row
        // with no serverId is always overwritten.
        if (boardList != null && boardList.serverId != null && boardList.updatedAt >= entity.updatedAt) {
            logDebug { "Current board_list updated is greater (eq) than updated of sync. Skip this sync." }
            return false
        }

        if (boardList != null) {
            boardDao.updateList(entity)
        } else {
            boardDao.insertList(entity)
        }

        return true
    }

    override fun upsertBoardLists(lists: List<BoardList>) {
        // Per-row results are discarded, so skipped rows are not reported.
        lists.forEach { upsertBoardList(it) }
    }

    override fun markListsPushed(lists: List<PushedBoardList>) {
        boardDao.markListsPushed(lists)
    }

    override suspend fun deleteList(list: BoardList2, deleteNotes: Boolean): Int {
        if (deleteNotes) {
            // Drafts are deleted one by one through the note repository before the list itself is
            // touched.
            val notes = loadDrafts(list.id)
            notes.forEach { noteRepository.deleteNote(it) }
        }

        return withIo {
            // Not permanent: the list row stays, marked deleted, and the DAO's result is returned.
            removeList(list.id, false)
        }
    }

    override fun deleteLists(ids: List<String>) {
        // Ids go in chunks of 400; each list is removed with its board items and list_order row.
        ids.applyInChunks(400) {
            it.forEach { id -> removeList(id, permanent = true) }
            ids
        }
    }

    override suspend fun deleteListWithServerId(serverId: Int) {
        withIo {
            // An unknown server id does nothing.
            boardDao.findListByServerId(serverId)?.let {
                removeList(it.id, permanent = true)
            }
        }
    }

    override fun deleteListsByServerIds(serverIds: List<Int>): List<String> {
        // Returns the local ids of the lists that were removed, in DAO order.
        val ids = boardDao.getListsByServerIds(serverIds)
        ids.forEach { removeList(it.id, permanent = true) }
        return ids.map { it.id }
    }

    /**
     * Child rows go first: board items, then the list-order row, then the list itself. Permanent
     * removal deletes the row; otherwise the row is only marked deleted, stamped with the current epoch second.
     * Returns the DAO's result.
     */
    private fun removeList(id: String, permanent: Boolean): Int {
        // delete the board_items that point to this board_list
        boardDao.deleteItemsOfList(id)

        // delete from list_order
        boardDao.deleteListOrder(id)

        // then delete the list
        return if (permanent) {
            boardDao.deleteList(id)
        } else {
            boardDao.markListDeleted(id, ZonedDateTime.now().toEpochSecond())
        }
    }

    override suspend fun createOrUpdateList(list: BoardList2): BoardList2 {
        return withIo {
            // An empty id marks a new list: a UUID is generated, the row inserted, and the copy
            // carrying that id is returned so the caller can keep using it.
            if (list.id.isEmpty()) {
                val id = generateUuid()
                boardDao.insertList(list.copy(id = id).toEntity())
                list.copy(id = id)
            } else {
                // A non-empty id is treated as an existing row and updated; the passed model is
                // returned unchanged.
                boardDao.updateList(list.toEntity())
                list
            }
        }
    }

    override fun saveListNote(list: BoardListNote) {
        boardDao.insertListNote(list)
    }

    override fun deleteByNoteId(noteId: String) {
        // Same DAO call that updateDraftOrders uses, with a single note id.
        boardDao.deleteListNotes(listOf(noteId))
    }

    override suspend fun getBoardListOrder(listId: String): BoardListOrder? {
        return withIo {
            boardDao.getListOrder(listId)
        }
    }

    override suspend fun getBoardOrder(): BoardOrder? {
        return withIo {
            return@withIo boardDao.getBoardOrder()
        }
    }

    override suspend fun updateDraftOrders(boardId: String, orders: Map<String, Float>) {
        withIo {
            // Keys are note ids; their existing link rows are deleted first, then rewritten with
            // the given board id and order value, so each note ends up with exactly one row from
            // this call.
            boardDao.deleteListNotes(orders.keys.toList())
            boardDao.insertListNotes(orders.map { BoardListNote(it.key, boardId, it.value) })
        }
    }

    override suspend fun updateListOrders(orders: List<BoardListOrderUpdate.Item>) {
        withIo {
            // One timestamp is taken so every order updated in this batch gets the same value.
            val now = ZonedDateTime.now().toEpochSecond()
            orders.forEach {
                boardDao.updateListOrder(it.listId, it.order, now)
            }
        }
    }

    override fun saveRepeatingTask(list: BoardListRepeatingTask) {
        boardDao.insertRepeatingTask(list)
    }

    override fun updateRepeatingTasks(items: List<BoardListRepeatingTask>) {
        boardDao.updateRepeatingTasks(items)
    }

    override fun saveRepeatingTasks(items: List<BoardListRepeatingTask>) {
        boardDao.insertRepeatingTasks(items)
    }

    override fun getRepeatingTask(id: String): BoardListRepeatingTask? {
        // Yields null when no row matches.
        return boardDao.findRepeatingTasks(id).firstOrNull()
    }

    override fun getRepeatingTasksForList(listId: String): List<BoardListRepeatingTask> {
        return boardDao.getRepeatingTasksForList(listId)
    }

    override fun getRepeatingTasksByIds(ids: List<String>): Map<String, BoardListRepeatingTask> {
        // Ids are queried 400 at a time; the combined rows are keyed by repeatingTaskId, with a
        // later duplicate replacing an earlier one.
        return ids.applyInChunks(400) {
            boardDao.getRepeatingTasksByIds(it)
        }.map {
            it.repeatingTaskId to it
        }.toMap()
    }

    override suspend fun countRepeatingTasksForList(listId: String): Int {
        return withIo {
            boardDao.countRepeatingTasks(listId)
        }
    }

    override fun deleteRepeatingTask(id: String) {
        boardDao.deleteRepeatingTask(id)
    }

    override fun deleteRepeatingTasksForList(id: String) {
        boardDao.deleteRepeatingTasksForList(id)
    }

    override fun findListNote(id: String): BoardListNote? {
        return boardDao.findListNotes(id).firstOrNull()
    }

    override fun loadListNotes(ids: List<String>): Map<String, BoardListNote> {

        // Same chunking as getRepeatingTasksByIds, keyed by note id.
        return ids.applyInChunks(400) {
            boardDao.getListNotesByNoteIds(it)
        }.map {
            it.noteId to it
        }.toMap()
    }

    override suspend fun loadListProgress(ids: List<String>): Map<String, BoardListProgress> {
        return withIo {
            // All draft status rows for the requested lists, bucketed per list id.
            val statuses = boardDao.getDraftStatuses(ids)
                .groupBy { it.listId }

            val counts = countNotesByListId()
            val today = LocalDate.now()

            ids.map {
                // A list with no status rows gets zero totals rather than being dropped from the
                // result.
                val list = statuses[it] ?: emptyList()
                // Only type 1 rows count as notes; every other type adds to otherTotal.
                val noteList = list.filter { it.type == 1 }
                val noteTotal = noteList.size
                val noteOverdue = noteList.count {
                    // Overdue means not status 1, with a due date strictly before today: a due
                    // date of yesterday counts, today's does not.
                    it.status != 1 && it.dueDate != null && LocalDate.ofEpochDay(it.dueDate).compareTo(today) < 0
                }
                val noteDone = noteList.count {
                    it.status == 1
                }
                val otherTotal = list.size - noteTotal

                // Lists absent from the entry counts get 0.
                val notesCount = counts[it] ?: 0

                it to BoardListProgress.create(noteTotal, noteDone, noteOverdue, otherTotal, notesCount)
            }.toMap()
        }
    }

    private fun countNotesByListId(): Map<String, Int> {
        // Counts one per returned entry, so an id appearing three times maps to 3.
        val map = HashMap<String, Int>()
        boardDao.getListEntries().forEach {
            map[it.id] = (map[it.id] ?: 0) + 1
        }
        return map
    }

    private fun List<BoardList2>.withNoteCounts(): List<BoardList2> {
        // A list without a count row keeps the count its model already had.
        val counts = boardDao.getListNoteCounts().map { it.id to it.count }.toMap()
        return map {
            it.copy(count = counts[it.id] ?: it.count)
        }
    }

}
