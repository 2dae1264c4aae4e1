package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.BoardList

/**
 * A null response counts as empty; otherwise both lists and deletedIds must be empty, since &&
 * binds tighter than ||.
 */
fun isEmptyResponse(response: BoardListGetResponse?): Boolean {
    return response == null || response.lists.isEmpty() && response.deletedIds.isEmpty()
}

fun NBoardList.toEntity(): BoardList {
    return BoardList(
            name = this.name,
            id = this.localId,
            description = this.description,
            uuid = this.uuid,
            color = this.color,
            position = this.position,
            weight = this.weight,
            createdAt = this.createdAt,
            updatedAt = this.updatedAt,
            syncState = this.syncState,
            version = this.version,
            score = this.score
    )
}

fun List<NBoardList>.toEntityList(): List<BoardList> {
    return this.map {
        it.toEntity()
    }
}
