/*
 * Runs a login sync when StartSyncAction arrives: it marks the state in progress, waits 200 ms,
 * runs LoginSync with a callback that logs each downloaded model and its size, clears the flag,
 * and posts RestartEvent only on success.
 */
package com.obnelor.reflog.features.user.login

import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.networking.sync2.LoginSync
import com.obnelor.reflog.datetime.logDebug
import kotlinx.coroutines.delay

class LoginSyncViewModel: StateViewModel<LoginSyncState>(LoginSyncState(inProgress = false)) {

    private val syncer = LoginSync()

    private fun startSync() {
        // A second StartSyncAction is dropped while inProgress is set.
        if (state.inProgress) {
            return
        }

        launch {
            postState(state.copy(inProgress = true))
            delay(200)
            val success = syncer.startSync(LogDownloadAction())
            // The flag is cleared whether or not the sync succeeded, so a failed sync can be
            // started again.
            postState(state.copy(inProgress = false))
            if (success) {
                postEvent(LoginTransientEvent.RestartEvent)
            }
        }
    }

    override fun handleAction(action: Action) {
        when (action) {
            is LoginAction.StartSyncAction -> startSync()
        }
    }

    private class LogDownloadAction: (String, Int) -> Unit {

        override fun invoke(model: String, size: Int) {
            logDebug { "$model downloaded: $size" }
        }
    }
}
