package com.obnelor.reflog.core.db.entity

/**
 * Adds nothing beyond the ForBackup contract; all three fields override it.
 */
data class GDriveSync(
    override val itemId: String,
    override val syncId: String,
    override val syncedAt: Long
): ForBackup
