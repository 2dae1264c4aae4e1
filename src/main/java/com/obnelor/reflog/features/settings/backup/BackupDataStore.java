/*
 * Storage contract for ForBackup records: find one by remote id or by key, save one, and delete
 * one by key.
 */
package com.obnelor.reflog.features.settings.backup;

import com.obnelor.reflog.core.db.entity.ForBackup;

public interface BackupDataStore {

    ForBackup findByRemoteId(String id);

    void save(ForBackup entry);

    void deleteByKey(String key);

    ForBackup findByKey(String key);
}
