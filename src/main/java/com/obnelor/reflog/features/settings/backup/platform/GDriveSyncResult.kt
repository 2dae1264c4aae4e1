/*
 * Result of a Drive sync, defaulting to unsuccessful with no error.
 */
package com.obnelor.reflog.features.settings.backup.platform

data class GDriveSyncResult @JvmOverloads constructor(
        val success: Boolean = false,
        val error: BackupError? = null
)
