/*
 * Stores remote backup sync records for items through the database's backup DAO, keeping only the
 * newest sync for each item. save looks up the item's existing records and then inserts, updates
 * or skips based on syncedAt, while the lookups and the delete pass straight through to the DAO.
 */
package com.obnelor.reflog.features.settings.backup

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.dao.BackupDao
import com.obnelor.reflog.core.db.entity.ForBackup
import com.obnelor.reflog.core.db.entity.GDriveSync
import com.obnelor.reflog.datetime.logInfo

class BackupSyncManager: BackupDataStore {
    private val dao: BackupDao = ReflogApp.getDatabase().backupDao()

    override fun save(backup: ForBackup) {
        val backupsForItem = dao.findSyncsByItemIds(listOf(backup.itemId))
        // Picks the record with the largest syncedAt, which is null when the item has no records
        // yet.
        val latestBackupForItem = backupsForItem.maxByOrNull { it.syncedAt }

        if (latestBackupForItem == null) {
            // create new backup
            dao.insertSync(backup.toGDriveSync())
        } else {
            // Equal timestamps also skip, so saving the same backup twice writes nothing the
            // second time.
            if (latestBackupForItem.syncedAt >= backup.syncedAt) {
                logInfo {
                    "We already have updated ${backup.itemId} in db. No sync"
                }
            } else {
                dao.updateSync(backup.toGDriveSync())
            }
        }
    }

    override fun deleteByKey(id: String) {
        return dao.deleteByKey(id)
    }

    override fun findByRemoteId(id: String): ForBackup? {
        return dao.findByRemoteId(id)
    }

    override fun findByKey(id: String): ForBackup? {
        return dao.findByKey(id)
    }

    private fun ForBackup.toGDriveSync(): GDriveSync {
        return GDriveSync(this.itemId, this.syncId, this.syncedAt)
    }
}
