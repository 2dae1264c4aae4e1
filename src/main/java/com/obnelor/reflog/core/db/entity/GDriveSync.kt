/*
 * Room table gdrive_sync holding one row per item_id, with an indexed sync_id and a synced_at
 * time, usable as ForBackup.
 */
package com.obnelor.reflog.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "gdrive_sync")
data class GDriveSync(
    @PrimaryKey @ColumnInfo(name = "item_id") override val itemId: String,
    @ColumnInfo(name = "sync_id", index = true) override val syncId: String,
    @ColumnInfo(name = "synced_at") override val syncedAt: Long
): ForBackup
