package com.obnelor.reflog.core.db.entity

/**
 * If serverIds repeat, the last entry's syncedAt wins.
 */
fun List<SyncedItem>.toMap(): Map<Int, Double> {
    return this.map { it.serverId to it.syncedAt }.toMap()
}

/**
 * Swaps the tag with the same id for the given one; a set without that id comes back unchanged.
 */
fun Set<MiniTag>.replace(tag: MiniTag): Set<MiniTag> {
    if (none { it.id == tag.id }) {
        return this
    }
    return map { if (it.id == tag.id) tag else it }.toSet()
}

/**
 * Updates the tag in every item that carries it; copy builds the item with its new tag set.
 * Items without the tag are kept as they are.
 */
fun <T : HasSetTag> List<T>.replace(tag: MiniTag, copy: (T, Set<MiniTag>) -> T): List<T> {
    return map { item ->
        if (item.tags.any { it.id == tag.id }) copy(item, item.tags.replace(tag)) else item
    }
}
