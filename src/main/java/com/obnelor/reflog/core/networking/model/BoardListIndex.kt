package com.obnelor.reflog.core.networking.model

object BoardListIndex {
    /**
     * The lists keyed by server id; lists without a server id are left out, and null gives null.
     */
    fun indexById(lists: List<NBoardList>?): Map<Int, NBoardList>? {
        if (lists == null) {
            return null
        }
        val index = HashMap<Int, NBoardList>()
        for (list in lists) {
            val serverId = list.serverId ?: continue
            index[serverId] = list
        }
        return index
    }
}
