/*
 * Carries a backup file's id, name and sync time; item id, type and schema version may be null.
 */
package com.obnelor.reflog.features.settings.backup.entity

data class BackupSearchFile(
        val id: String,
        val name: String,
        val syncedAt: Long,
        val itemId: String?,
        val type: String?,
        val schemaVersion: Int?
)
