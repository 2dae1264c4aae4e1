/*
 * User and lifecycle actions that the Drive screen dispatches to its view model, including init,
 * logout, activity results and manual sync.
 */
package com.obnelor.reflog.features.settings.backup.platform

import com.obnelor.reflog.base.actions.Action

sealed class GoogleDriveAction: Action {
    object InitAction: GoogleDriveAction()
    object LogoutAction: GoogleDriveAction()
    object ActivityResultAction: GoogleDriveAction()
    object ConfirmLogoutAction: GoogleDriveAction()
    object SyncAction: GoogleDriveAction()
}
