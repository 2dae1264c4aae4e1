/*
 * Immutable view state for the Drive backup screen; every field has a default, so
 * `GoogleDriveAccount()` means uninitialized and logged out.
 */
package com.obnelor.reflog.features.settings.backup.platform

import org.threeten.bp.ZonedDateTime

data class GoogleDriveAccount(
        val initialized: Boolean = false,
        val loggedIn: Boolean = false,
        val email: String = "",

        val lastSynced: ZonedDateTime? = null,
        val showManualSync: Boolean = false,

        val syncInProgress: Boolean = false
)
