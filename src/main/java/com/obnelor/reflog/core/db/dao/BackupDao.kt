/*
 * Room queries over gdrive_sync, which maps a local item id to a remote sync id and the time of
 * the backup. Rows are looked up by item id or by sync id, and insertSync overwrites a row that
 * has the same key.
 */
package com.obnelor.reflog.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obnelor.reflog.core.db.entity.GDriveSync

/**
 * Which item was backed up to Google Drive under which file (sync id), and when.
 */
@Dao
abstract class BackupDao {

    @Query("SELECT * FROM gdrive_sync WHERE item_id IN (:itemIds)")
    abstract fun findSyncsByItemIds(itemIds: List<String>): List<GDriveSync>

    /**
     * REPLACE: inserting a row whose primary key already exists overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSync(sync: GDriveSync)

    /**
     * Returns the number of rows updated, which is 0 when no row has the sync's primary key.
     */
    @Update
    abstract fun updateSync(sync: GDriveSync): Int

    @Query("DELETE FROM gdrive_sync WHERE item_id = :itemId")
    abstract fun deleteByKey(itemId: String)

    /**
     * LIMIT 1: if several rows share a sync id, only one of them is returned.
     */
    @Query("SELECT * FROM gdrive_sync WHERE sync_id = :syncId LIMIT 1")
    abstract fun findByRemoteId(syncId: String): GDriveSync?

    @Query("SELECT * FROM gdrive_sync WHERE item_id = :itemId")
    abstract fun findByKey(itemId: String): GDriveSync?
}
