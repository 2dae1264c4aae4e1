/*
 * Drives the calendar import screen. Each UI action becomes settings changes, scheduling or
 * cancelling of CalendarSyncWorker, runs of CalendarSyncRunner and repository reads, and each ends
 * by posting a new CalendarSyncState with updated set to true. UpdateStatus picks the status and
 * loads accounts only when the import is running. The loaded account list lives in state; toggles
 * patch it locally instead of reading it again.
 */
package com.obnelor.reflog.features.calendar.sync

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.core.db.repository.CalendarRepository
import com.obnelor.reflog.core.db.repository.DbCalendarRepository
import com.obnelor.reflog.features.calendar.sync.workmanager.CalendarSyncWorker
import com.obnelor.reflog.settings.SharedPreferencesSettings

/**
 * The screen's import states. NONE holds until the first UpdateStatus arrives.
 */
enum class SyncStatus {
    NONE,
    MISSING_PERMISSION,
    SYNC_STOPPED,
    FREE_TRIAL_EXPIRED,
    SYNC_STARTED
}

/**
 * accounts is null until loaded, and while the import is off.
 */
data class CalendarSyncState(
    val status: SyncStatus = SyncStatus.NONE,
    val accounts: List<CalendarAccount>? = null,
    val updated: Boolean = false
) {
    fun status(): SyncStatus = status
    fun accounts(): List<CalendarAccount>? = accounts
    fun isUpdated(): Boolean = updated
}

sealed class CalendarSyncAction : Action {
    object Load : CalendarSyncAction()
    object Reload : CalendarSyncAction()
    object RequestSync : CalendarSyncAction()
    object Disconnect : CalendarSyncAction()
    /**
     * The caller supplies the permission, plan-allowed and locked flags, which UpdateStatus turns
     * into a SyncStatus.
     */
    data class UpdateStatus(val hasPermission: Boolean, val allowed: Boolean, val locked: Boolean) : CalendarSyncAction()
    data class AccountToggled(val accountId: Long, val checked: Boolean) : CalendarSyncAction()
}

sealed class CalendarSyncEvent : TransientEvent {
    object RefreshedEvent : CalendarSyncEvent()
}

/**
 * The import screen: start (copy the device calendars now and every 6 hours), choose the
 * calendars to show, reload and disconnect.
 */
class CalendarSyncViewModel(
    private val context: Context,
    private val settings: SharedPreferencesSettings,
    private val repository: CalendarRepository,
    private val runner: CalendarSyncRunner
) : StateViewModel<CalendarSyncState>(CalendarSyncState()) {

    private var hasPermission = false

    override fun handleAction(action: Action) {
        when (action) {
            is CalendarSyncAction.Load -> loadAccounts()
            is CalendarSyncAction.UpdateStatus -> {
                hasPermission = action.hasPermission
                // The checks run in priority order. allowed=false with locked=true gives
                // FREE_TRIAL_EXPIRED even when sync is off or permission is missing; allowed=false
                // with locked=false falls through to the other checks.
                val status = when {
                    !action.allowed && action.locked -> SyncStatus.FREE_TRIAL_EXPIRED
                    !settings.isCalendarSyncEnabled() -> SyncStatus.SYNC_STOPPED
                    !action.hasPermission -> SyncStatus.MISSING_PERMISSION
                    else -> SyncStatus.SYNC_STARTED
                }
                // The status is posted before any account load, so the screen can switch mode
                // before the list arrives.
                postState(state.copy(status = status, updated = true))
                if (status == SyncStatus.SYNC_STARTED) {
                    loadAccounts()
                }
            }
            is CalendarSyncAction.RequestSync -> {
                // The flag is set and the periodic worker is queued before the coroutine starts,
                // so a loadAccounts issued meanwhile already sees the import as enabled.
                settings.setCalendarSyncEnabled(true)
                CalendarSyncWorker.enqueueWork(context)
                launch {
                    runner.sync()
                    // Accounts are read only after runner.sync returns, so calendars copied by
                    // this run are included. The status becomes SYNC_STARTED only at that point.
                    postState(state.copy(status = SyncStatus.SYNC_STARTED, accounts = repository.getAccounts(), updated = true))
                }
            }
            is CalendarSyncAction.Reload -> launch {
                runner.sync()
                postState(state.copy(accounts = repository.getAccounts(), updated = true))
                // The one-shot refresh event follows the state that holds the reloaded accounts.
                postEvent(CalendarSyncEvent.RefreshedEvent)
            }
            is CalendarSyncAction.Disconnect -> {
                // Disabling the flag and cancelling the worker happen before the stored data is
                // deleted. accounts goes back to null, matching the rule that it is null while the
                // import is off.
                settings.setCalendarSyncEnabled(false)
                CalendarSyncWorker.cancelWork(context)
                launch {
                    repository.deleteData()
                    postState(state.copy(status = SyncStatus.SYNC_STOPPED, accounts = null, updated = true))
                }
            }
            is CalendarSyncAction.AccountToggled -> launch {
                repository.updateAccountStatus(action.accountId, action.checked)
                // When accounts was never loaded it stays null. Otherwise only the entry with the
                // matching id gets the new visibility, with no reread of the repository.
                val accounts = state.accounts?.map {
                    if (it.id == action.accountId) it.copy(isVisible = action.checked) else it
                }
                postState(state.copy(accounts = accounts, updated = true))
            }
        }
    }

    private fun loadAccounts() {
        // With the import off, the account list is cleared instead of read.
        if (!settings.isCalendarSyncEnabled()) {
            postState(state.copy(accounts = null, updated = true))
            return
        }
        launch {
            postState(state.copy(accounts = repository.getAccounts(), updated = true))
        }
    }
}

/**
 * Builds the view model from app-wide singletons and returns it cast to T, whatever modelClass was
 * asked for.
 */
class CalendarSyncViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val context = ReflogApp.getContext()
        return CalendarSyncViewModel(
            context,
            SharedPreferencesSettings.getInstance(),
            DbCalendarRepository.create(),
            CalendarSyncRunner()
        ) as T
    }
}
