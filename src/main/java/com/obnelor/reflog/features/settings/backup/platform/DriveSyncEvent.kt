/*
 * Events that the backup view model sends once to the Drive screen, covering sync lifecycle and
 * logout confirmation with the account email.
 */
package com.obnelor.reflog.features.settings.backup.platform

import com.obnelor.reflog.base.events.TransientEvent

sealed class DriveSyncEvent: TransientEvent {
    data class SyncConfirmation(val email: String): DriveSyncEvent()
    object SyncRequested: DriveSyncEvent()
    object SyncCancelled: DriveSyncEvent()
    object SyncCompleted: DriveSyncEvent()
}
