/*
 * Read-only view of one backup item: its type, content, title, deletion flag, modification time,
 * remote id, attached SyncFile, version and sync flag. getVersion returns a boxed Integer, so the
 * type permits null.
 */
package com.obnelor.reflog.features.settings.backup.entity;

public interface BackupEntry {

    BackupEntityType getType();

    String getContent();

    String getTitle();

    boolean isDeleted();

    long getLastModified();

    String getRemoteId();

    SyncFile getFile();

    Integer getVersion();

    boolean isSynced();
}
