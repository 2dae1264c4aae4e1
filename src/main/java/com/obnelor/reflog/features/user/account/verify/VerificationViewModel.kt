package com.obnelor.reflog.features.user.account.verify

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ui.util.literalText
import app.ui.util.resourceText
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.networking.Requests
import com.obnelor.reflog.core.networking.getUserError
import com.obnelor.reflog.core.networking.model.user.verify.GeneratePinResponse
import com.obnelor.reflog.core.networking.model.user.verify.ResetPasswordRequest
import com.obnelor.reflog.core.networking.model.user.verify.VerifyPinRequest
import com.obnelor.reflog.core.networking.model.user.verify.VerifyPinResponse
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.features.user.account.AccountFlow
import com.obnelor.reflog.widgets.progress.events.ProcessingFinished
import com.obnelor.reflog.widgets.progress.events.ProcessingStarted
import com.xiayihui.tools.R

/**
 * isReady once a PIN was requested (or requesting it failed: error). attempts counts the failed
 * requests; the retry is offered below 3.
 */
data class VerificationState(
    val isReady: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val attempts: Int = 0,
    val token: String? = null,
    val action: AccountFlow? = null
)

/**
 * E-mail PIN verification before an account flow: the server sends a PIN to the account's e-mail
 * (POST /password/reset), the PIN entered is checked (POST /password/verify), and the token it
 * gives is handed to the flow's screen.
 */
class VerificationViewModel : StateViewModel<VerificationState>(VerificationState()) {

    override fun handleAction(action: Action) {
        when (action) {
            is VerificationAction.Initialize -> {
                if (getState().action == null) {
                    setState(getState().copy(action = action.action))
                    requestPin()
                }
            }
            is VerificationAction.VerifyPin -> verifyPin(action.pin)
            is VerificationAction.RetryAction -> {
                if (getState().attempts < 3) {
                    requestPin()
                }
            }
        }
    }

    private fun requestPin() {
        val email = UserSessionStore.getInstance().getUser()?.email
        if (email == null) {
            postEvent(VerificationEvent.DismissEvent)
            return
        }
        postState(getState().copy(isReady = true, isLoading = true, error = null))
        launch {
            val result = withIo { Requests.post("/password/reset", ResetPasswordRequest(email), GeneratePinResponse::class.java, withAuth = true) }
            if (result.isSuccess) {
                postState(getState().copy(isLoading = false, token = result.data.token))
            } else {
                val message = result.error.getUserError() ?: ""
                postState(getState().copy(isLoading = false, error = message.ifBlank { "error" }, attempts = getState().attempts + 1))
            }
        }
    }

    private fun verifyPin(pin: String) {
        val token = getState().token ?: return
        val flow = getState().action ?: return
        launch {
            postEvent(ProcessingStarted)
            val result = withIo { Requests.post("/password/verify", VerifyPinRequest(token, pin), VerifyPinResponse::class.java, withAuth = false) }
            if (result.isSuccess) {
                postEvent(ProcessingFinished())
                postEvent(VerificationEvent.ProceedToAction(result.data.token, flow))
            } else {
                val message = result.error.getUserError()
                postEvent(ProcessingFinished(message?.let { literalText(it) } ?: resourceText(R.string.reset_password_verify_request_error)))
            }
        }
    }
}

class VerificationViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return VerificationViewModel() as T
    }
}
