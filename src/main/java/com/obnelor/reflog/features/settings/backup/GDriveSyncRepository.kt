package com.obnelor.reflog.features.settings.backup

/**
 * The Drive file repository's name for the store of synced items (BackupSyncManager).
 */
typealias GDriveSyncRepository = BackupDataStore
