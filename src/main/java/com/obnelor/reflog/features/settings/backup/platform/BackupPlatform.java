/*
 * Backup targets. The single constant, GOOGLE_DRIVE, carries a long key, google_drive, and a short
 * name, gdrive, each with its own getter.
 */
package com.obnelor.reflog.features.settings.backup.platform;

public enum BackupPlatform {
    GOOGLE_DRIVE("google_drive", "gdrive");

    private final String key;
    private final String shortName;

    BackupPlatform(String key, String shortName) {
        this.key = key;
        this.shortName = shortName;
    }

    public final String getKey() {
        return key;
    }

    public final String getShortName() {
        return shortName;
    }
}
