package com.obnelor.reflog.features.user.password.create

import app.ui.util.literalText
import app.ui.util.resourceText
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.core.networking.getUserError
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.features.user.login.CreatePasswordRequest
import com.obnelor.reflog.widgets.progress.events.ProcessingFinished
import com.obnelor.reflog.widgets.progress.events.ProcessingStarted
import com.xiayihui.tools.R

/**
 * Sets a new password (POST /password/create): with the token of a verified PIN, or, without one,
 * for the signed-in user with the current password.
 */
class CreatePasswordViewModel : StateViewModel<CreatePasswordState>(CreatePasswordState()) {

    override fun handleAction(action: Action) {
        when (action) {
            is CreatePasswordAction.InitializeAction -> {
                postState(getState().copy(
                    isInitialized = true,
                    token = action.token,
                    isRequiresPassword = action.token == null
                ))
            }
            is CreatePasswordAction.SubmitPasswordAction -> {
                if (!getState().isInProgress && !getState().isSuccess) {
                    submit(action)
                }
            }
        }
    }

    private fun submit(action: CreatePasswordAction.SubmitPasswordAction) {
        val state = getState()
        postState(state.copy(isInProgress = true))
        val request = CreatePasswordRequest(
            token = state.token,
            currentPassword = if (state.isRequiresPassword) action.currentPassword else null,
            password = action.password,
            deviceId = UserSessionStore.getInstance().getDeviceId(),
            logoutDevices = if (action.logoutDevices) 1 else 0
        )
        launch {
            postEvent(ProcessingStarted)
            val result = withIo { AccountApi.createPassword(request) }
            if (result.isSuccess) {
                postState(getState().copy(isInProgress = false, isSuccess = true))
                postEvent(ProcessingFinished())
                postEvent(CreatePasswordEvent.ShowResultEvent)
            } else {
                postState(getState().copy(isInProgress = false))
                val message = result.error.getUserError()
                postEvent(ProcessingFinished(message?.let { literalText(it) } ?: resourceText(R.string.reset_password_verify_request_error)))
            }
        }
    }
}
