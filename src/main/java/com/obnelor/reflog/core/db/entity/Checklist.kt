package com.obnelor.reflog.core.db.entity

/**
 * An item that was never synced always counts as changed. With updatedAt 1000 and syncedAt 999.5,
 * this returns true.
 */
fun ChecklistItem.updatedAfterSync(): Boolean {
    val syncedAt = this.syncedAt ?: return true
    return updatedAt > syncedAt
}
