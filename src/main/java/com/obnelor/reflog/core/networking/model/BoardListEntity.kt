/*
 * Turns network board-list models into database BoardList entities one field at a time, and
 * decides whether a board-list response has nothing to apply.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.BoardList

fun isEmptyResponse(response: BoardListGetResponse?): Boolean {
    // && binds tighter than ||, so this is true for null, or when lists and deletedIds are both
    // empty; one deleted id with no lists gives false.
    return response == null || response.lists.isEmpty() && response.deletedIds.isEmpty()
}

fun NBoardList.toEntity(): BoardList {
    return BoardList(
            id = this.id,
            serverId = this.serverId,
            boardId = this.boardId,
            title = this.title,
            color = this.color,
            sortOrder = this.sortOrder,
            boardOrder = this.boardOrder,
            createdAt = this.createdAt,
            updatedAt = this.updatedAt,
            isDeleted = this.isDeleted,
            isArchived = this.isArchived,
            syncedAt = this.syncedAt
    )
}

fun List<NBoardList>.toEntityList(): List<BoardList> {
    return this.map {
        it.toEntity()
    }
}
