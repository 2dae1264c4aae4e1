package com.obnelor.reflog.core.networking.sync2

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.entity.BoardList
import com.obnelor.reflog.core.db.repository.DbBoardRepository
import com.obnelor.reflog.core.networking.Requests
import com.obnelor.reflog.core.networking.model.BoardListGetResponse
import com.obnelor.reflog.core.networking.model.BoardListModel
import com.obnelor.reflog.core.networking.model.BoardListUpdateRequest
import com.obnelor.reflog.core.networking.model.BoardListUpdateResponse
import com.obnelor.reflog.core.networking.model.NBoardList
import com.obnelor.reflog.core.networking.model.toEntityList

/**
 * Board lists: pushes the lists changed since their last sync, saves pulled lists and removes the
 * ones deleted on the server.
 */
class ListSync private constructor() : ItemSync<BoardListGetResponse>("board_lists", BoardListGetResponse::class.java) {

    override fun push(): Int {
        val lists = ReflogApp.getDatabase().boardDao().getPendingLists()
        if (lists.isEmpty()) {
            return 0
        }

        val request = BoardListUpdateRequest(lists.map { BoardListModel(it.toNetworkModel()) })
        val result = Requests.post("/sync/board_lists", request, BoardListUpdateResponse::class.java)
        if (!result.isSuccess) {
            return 0
        }

        DbBoardRepository.create().markListsPushed(result.data.lists)
        return pushed(result.data.errors, result.data.lists)
    }

    override fun save(response: BoardListGetResponse): GetResult {
        val repository = DbBoardRepository.create()
        repository.upsertBoardLists(response.lists.toEntityList())
        val deleted = if (response.deletedIds.isEmpty()) 0 else repository.deleteListsByServerIds(response.deletedIds).size
        val syncedAt = response.lists.mapNotNull { it.syncedAt }
        return GetResult(response.lists.size + deleted, syncedAt.maxOrNull(), syncedAt.minOrNull(), null)
    }

    private fun BoardList.toNetworkModel(): NBoardList {
        return NBoardList(id = id, serverId = serverId, boardId = boardId, title = title, color = color,
                sortOrder = sortOrder, boardOrder = boardOrder, createdAt = createdAt, updatedAt = updatedAt,
                isDeleted = isDeleted, isArchived = isArchived, syncedAt = syncedAt)
    }

    companion object {
        val instance: ListSync by lazy { ListSync() }
    }
}
