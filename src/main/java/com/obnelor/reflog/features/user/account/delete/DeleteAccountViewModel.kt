package com.obnelor.reflog.features.user.account.delete

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ui.util.literalText
import app.ui.util.resourceText
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.core.networking.getUserError
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.orders.OrderManager
import com.obnelor.reflog.widgets.progress.events.ProcessingFinished
import com.obnelor.reflog.widgets.progress.events.ProcessingStarted
import com.xiayihui.tools.R

/**
 * Deletes the account on the server (DELETE /account): with the token of a verified e-mail PIN,
 * or else with the password. Once deleted the user is signed out here.
 */
class DeleteAccountViewModel : StateViewModel<DeleteAccountState>(DeleteAccountState()) {

    private var deleting = false

    override fun handleAction(action: Action) {
        when (action) {
            is AccountDeleteAction.Initialize -> {
                postState(getState().copy(initialized = true, token = action.token, requiresPassword = action.token == null))
            }
            is AccountDeleteAction.DeleteAccount -> {
                if (getState().initialized && !deleting) {
                    delete(action.password)
                }
            }
        }
    }

    private fun delete(password: String) {
        deleting = true
        val state = getState()
        launch {
            postEvent(ProcessingStarted)
            val result = withIo {
                AccountApi.deleteAccount(state.token, if (state.requiresPassword) password else null)
            }
            deleting = false
            if (result.isSuccess) {
                OrderManager.instance.clearEntitlement()
                postEvent(ProcessingFinished())
                postEvent(AccountDeleteEvent.Dismissed)
            } else {
                val message = result.error.getUserError()
                postEvent(ProcessingFinished(message?.let { literalText(it) } ?: resourceText(R.string.reset_password_verify_request_error)))
            }
        }
    }
}

class DeleteAccountViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return DeleteAccountViewModel() as T
    }
}
