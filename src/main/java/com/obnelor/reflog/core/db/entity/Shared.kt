package com.obnelor.reflog.core.db.entity

/**
 * If serverIds repeat, the last entry's syncedAt wins.
 */
fun List<SyncedItem>.toMap(): Map<Int, Double> {
    return this.map { it.serverId to it.syncedAt }.toMap()
}
