/*
 * Keeps the Drive sign-in and sync state for the backup settings screen as a GoogleDriveAccount
 * posted through StateViewModel. handleAction maps UI actions to account checks, sign-out or
 * sync-in-progress updates. A "sync_completed" subscription made in init re-checks the account and
 * clears syncInProgress. The syncStarted flag is shared by checkAccount and handleAction and is
 * never cleared in this class.
 */
package com.obnelor.reflog.features.settings.backup.platform

import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent2
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.action.Action
import com.obnelor.reflog.settings.PreferencesStore
import com.obnelor.reflog.datetime.hoursBetween
import com.obnelor.reflog.datetime.zonedDateTimeOf
import com.obnelor.reflog.features.user.preferences.UserPreferences
import org.threeten.bp.ZonedDateTime

class GDriveSyncViewModel(
    val loginProvider: GoogleLoginProvider,
    private val journeyLogger: UserPreferences,
    private val preferences: PreferencesStore
) : StateViewModel<GoogleDriveAccount>(GoogleDriveAccount()) {

    /**
     * While true, checkAccount always posts showManualSync as false.
     */
    private var syncStarted = false

    init {
        // checkAccount's logged-in path does not touch syncInProgress, so it is cleared by the
        // postState after it.
        addSubscription(ResultBus.shared.subscribe("sync_completed") {
            checkAccount(false)
            postEvent(DriveSyncEvent.SyncCompleted)
            postState(getState().copy(syncInProgress = false))
        })
    }

    private fun checkAccount(sync: Boolean) {
        val account = loginProvider.lastSignedInAccount()
        if (account != null) {
            // An account alone is not enough: unless a sync was requested or backup is enabled,
            // the logged-out state below is posted.
            if (sync || preferences.isCloudBackupEnabled(BackupPlatform.GOOGLE_DRIVE)) {
                // sync is true only for ActivityResultAction, which also posts the confirmation
                // event with the account's email.
                if (sync) {
                    syncStarted = true
                    Analytics.log(AnalyticsEvent2.AppUpdateTracker.loginEvent(BackupPlatform.GOOGLE_DRIVE))
                    postEvent(DriveSyncEvent.SyncConfirmation(account.email ?: ""))
                }

                val lastSynced = journeyLogger.getLastBackupTime(BackupPlatform.GOOGLE_DRIVE)
                val last = lastSynced?.let { zonedDateTimeOf(it) }

                // Manual sync is offered once the last backup is at least 6 hours old, or if there was none.
                val showManualSync = (last?.let { ZonedDateTime.now().hoursBetween(it).toInt() } ?: 6) >= 6

                postState(getState().copy(
                    initialized = true,
                    loggedIn = true,
                    email = account.email ?: "",
                    lastSynced = journeyLogger.getLastBackupTime(BackupPlatform.GOOGLE_DRIVE)?.let { zonedDateTimeOf(it) },
                    showManualSync = account.email != null && showManualSync && !syncStarted))

                return
            }
        }

        // copy keeps showManualSync from the previous state in this path.
        postState(getState().copy(
            initialized = true,
            loggedIn = false,
            email = "",
            lastSynced = null,
            syncInProgress = false))
    }

    private fun signOut() {
        loginProvider.signOut()

        // Backup is disabled before checkAccount runs, so that call posts the logged-out state
        // even if an account is still returned.
        journeyLogger.setLastBackupTime(BackupPlatform.GOOGLE_DRIVE, 0L)
        preferences.setCloudBackupEnabled(BackupPlatform.GOOGLE_DRIVE, false)
        checkAccount(false)
        postEvent(DriveSyncEvent.SyncCancelled)
        Analytics.log(AnalyticsEvent2.AppUpdateTracker.logoutEvent(BackupPlatform.GOOGLE_DRIVE))
    }

    override fun handleAction(action: Action) {
        when (action) {
            is GoogleDriveAction.InitAction -> { checkAccount(false) }
            is GoogleDriveAction.ActivityResultAction -> { checkAccount(true) }
            is GoogleDriveAction.LogoutAction -> { signOut() }
            is GoogleDriveAction.SyncAction -> {
                syncStarted = true
                // No event is posted here; only the state shows progress.
                postState(getState().copy(showManualSync = false, syncInProgress = true))
            }
            is GoogleDriveAction.ConfirmLogoutAction -> {
                // Enables Drive backup, so later checkAccount(false) calls keep the logged-in
                // state, then asks for a sync through SyncRequested.
                preferences.setCloudBackupEnabled(BackupPlatform.GOOGLE_DRIVE, true)
                postState(getState().copy(syncInProgress = true))
                postEvent(DriveSyncEvent.SyncRequested)
            }
        }
    }
}
