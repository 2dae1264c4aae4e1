/*
 * Defines the Room row for the "checklists" table, which Moshi also reads and writes as JSON, and
 * an extension that tells whether a ChecklistItem changed since its last sync.
 */
package com.obnelor.reflog.core.db.entity

/**
 * Returns true when the item needs syncing again, comparing its Long updatedAt against its
 * nullable syncedAt.
 */
fun ChecklistItem.updatedAfterSync(): Boolean {
    // A null syncedAt means the item was never synced, so it always counts as changed.
    val syncedAt = this.syncedAt ?: return true
    // For example, updatedAt 1500 against syncedAt 1000.0 gives true, while equal values give
    // false, because the comparison is strict.
    return updatedAt > syncedAt
}

/**
 * A checklist; its items point at it through checklist_id. ChecklistJsonAdapter reads these fields
 * in this order.
 */
@androidx.room.Entity(tableName = "checklists")
@com.squareup.moshi.JsonClass(generateAdapter = true)
data class Checklist(
    @androidx.room.PrimaryKey
    @androidx.room.ColumnInfo(name = "id") @com.squareup.moshi.Json(name = "id") val id: String,
    @androidx.room.ColumnInfo(name = "server_id") @com.squareup.moshi.Json(name = "server_id") val serverId: Int? = null,
    @androidx.room.ColumnInfo(name = "title") @com.squareup.moshi.Json(name = "title") val title: String,
    @androidx.room.ColumnInfo(name = "created_at") @com.squareup.moshi.Json(name = "created_at") val createdAt: Long,
    @androidx.room.ColumnInfo(name = "updated_at") @com.squareup.moshi.Json(name = "updated_at") val updatedAt: Long,
    @androidx.room.ColumnInfo(name = "synced_at") @com.squareup.moshi.Json(name = "synced_at") val syncedAt: Double? = null,
    @androidx.room.ColumnInfo(name = "deleted") @com.squareup.moshi.Json(name = "deleted") val deleted: Int
)
