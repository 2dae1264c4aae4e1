/*
 * Declares the board storage contract without an implementation. Callers read lists, names,
 * drafts, orders and progress, write lists along with their note and repeating-task links, and
 * apply server results by local id or by server id. Members marked suspend are meant to be called
 * from coroutines, while the rest run synchronously on the calling thread.
 */
package com.obnelor.reflog.core.db.repository

import com.obnelor.reflog.core.db.entity.BoardList
import com.obnelor.reflog.core.db.entity.BoardListId
import com.obnelor.reflog.core.db.entity.BoardListNote
import com.obnelor.reflog.core.db.entity.BoardListOrder
import com.obnelor.reflog.core.db.entity.BoardListRepeatingTask
import com.obnelor.reflog.core.db.entity.BoardOrder
import com.obnelor.reflog.core.db.entity.PushedBoardList
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.board.BoardListOrderUpdate
import com.obnelor.reflog.features.board.BoardListProgress
import com.obnelor.reflog.features.note.Note2

/**
 * Board lists, the notes placed on them and the repeating tasks linked to them.
 * DbBoardRepository.create() (also NoteDaoProvider.create()) gives the one in use.
 */
interface BoardRepository {

    /**
     * Plain counterpart of the suspend list loaders below, so the caller waits on its own thread
     * for the result.
     */
    fun getActiveBoardLists(): List<BoardList2>

    suspend fun loadAllLists(): List<BoardList2>

    suspend fun loadListNames(): Map<String, Board>

    fun getPendingBoardLists(): List<BoardList2>

    suspend fun loadList(listId: String): BoardList2?

    suspend fun loadDrafts(listId: String): List<Note2>

    suspend fun loadBoardLists(boardId: String): List<BoardList2>

    fun getBoardListIds(): List<BoardListId>

    fun upsertBoardList(entity: BoardList): Boolean

    fun upsertBoardLists(lists: List<BoardList>)

    /**
     * Takes PushedBoardList values, the type that PushedBoardListJsonAdapter reads from JSON, each
     * carrying a local id, a server id and both timestamps.
     */
    fun markListsPushed(lists: List<PushedBoardList>)

    suspend fun deleteList(list: BoardList2, deleteNotes: Boolean): Int

    fun deleteLists(ids: List<String>)

    /**
     * Removal by server id exists in two forms: this one is a suspend call for a single id, and
     * the bulk form below is synchronous and returns a list of String values.
     */
    suspend fun deleteListWithServerId(serverId: Int)

    fun deleteListsByServerIds(serverIds: List<Int>): List<String>

    suspend fun createOrUpdateList(list: BoardList2): BoardList2

    fun saveListNote(list: BoardListNote)

    fun findListNote(id: String): BoardListNote?

    fun loadListNotes(ids: List<String>): Map<String, BoardListNote>

    fun deleteByNoteId(noteId: String)

    suspend fun getBoardListOrder(listId: String): BoardListOrder?

    suspend fun getBoardOrder(): BoardOrder?

    suspend fun updateDraftOrders(boardId: String, orders: Map<String, Float>)

    /**
     * Draft orders are passed as one Float per id, while list orders arrive as
     * BoardListOrderUpdate items.
     */
    suspend fun updateListOrders(orders: List<BoardListOrderUpdate.Item>)

    fun saveRepeatingTask(list: BoardListRepeatingTask)

    fun updateRepeatingTasks(items: List<BoardListRepeatingTask>)

    fun saveRepeatingTasks(items: List<BoardListRepeatingTask>)

    fun getRepeatingTask(id: String): BoardListRepeatingTask?

    fun getRepeatingTasksForList(listId: String): List<BoardListRepeatingTask>

    fun getRepeatingTasksByIds(ids: List<String>): Map<String, BoardListRepeatingTask>

    suspend fun countRepeatingTasksForList(listId: String): Int

    fun deleteRepeatingTask(id: String)

    fun deleteRepeatingTasksForList(id: String)

    suspend fun loadListProgress(ids: List<String>): Map<String, BoardListProgress>
}
