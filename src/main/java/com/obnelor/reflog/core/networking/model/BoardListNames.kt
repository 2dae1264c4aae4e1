/*
 * Looks up a board list's title by id in an optional payload, building the id-to-list map once,
 * lazily, on the first non-null lookup.
 */
package com.obnelor.reflog.core.networking.model

class BoardListNames(private val response: BoardListPayload?) {

    private val boardsById = lazy {
        return@lazy BoardListIndex.indexById(response?.lists) ?: emptyMap<Int, NBoardList>()
    }

    private fun getBoardMap(): Map<Int, NBoardList> {
        return boardsById.value
    }

    fun getBoardName(id: Int?): String? {
        return if (id == null) {
            null
        } else {
            getBoardMap()[id]?.title
        }
    }
}
