package com.obnelor.reflog.features.user.register

import app.ui.util.literalText
import app.ui.util.resourceText
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.core.networking.NetworkResult
import com.obnelor.reflog.core.networking.getUserError
import com.obnelor.reflog.core.networking.model.user.register.RegisterResponse
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.orders.OrderManager
import com.obnelor.reflog.widgets.progress.events.ProcessingFinished
import com.obnelor.reflog.widgets.progress.events.ProcessingStarted
import com.xiayihui.tools.R

/**
 * Register and sign-in. Registering needs early access, granted by a code the server accepts
 * (remembered on this device). A failed request reports the server's message through the
 * processing dialog and leaves the form as it was.
 */
class RegisterViewModel(private val sessionStore: UserSessionStore) : StateViewModel<RegisterState>(RegisterState()) {

    override fun handleAction(action: Action) {
        when (action) {
            is RegisterAction.Empty -> postState(getState().copy(
                email = sessionStore.getUser()?.email ?: "",
                hasEarlyAccess = sessionStore.getFlag(KEY_EARLY_ACCESS, false)
            ))
            is RegisterAction.Register -> run { AccountApi.register(action.email, action.password) }
            is RegisterAction.Login -> run { AccountApi.signIn(action.email, action.password) }
            is RegisterAction.ServiceSignIn -> run { AccountApi.signInWithToken(action.email, action.token) }
            is RegisterAction.VerifyAccessCode -> verifyAccessCode(action.code)
        }
    }

    private fun run(request: () -> NetworkResult<RegisterResponse>) {
        if (getState().inProgress) {
            return
        }
        postState(getState().copy(inProgress = true))
        launch {
            postEvent(ProcessingStarted)
            val result = withIo { request() }
            postState(getState().copy(inProgress = false))
            if (result.isSuccess) {
                result.data.entitlement?.let { OrderManager.instance.saveEntitlement(it) }
                postEvent(ProcessingFinished())
                postEvent(RegisterResult.Success(result.data.newUser == 1))
            } else {
                postEvent(ProcessingFinished(errorText(result)))
            }
        }
    }

    private fun verifyAccessCode(code: String) {
        launch {
            postEvent(ProcessingStarted)
            val result = withIo { AccountApi.verifyAccessCode(code) }
            if (result.isSuccess) {
                sessionStore.setFlag(KEY_EARLY_ACCESS, true)
                postState(getState().copy(hasEarlyAccess = true))
                postEvent(ProcessingFinished())
            } else {
                postEvent(ProcessingFinished(errorText(result)))
            }
        }
    }

    private fun errorText(result: NetworkResult<*>) =
        result.error.getUserError()?.let { literalText(it) } ?: resourceText(R.string.reset_password_verify_request_error)

    companion object {
        private const val KEY_EARLY_ACCESS = "early_access"
    }
}
