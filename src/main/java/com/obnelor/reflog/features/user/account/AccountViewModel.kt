package com.obnelor.reflog.features.user.account

import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.events.common.UndoEvent
import com.obnelor.reflog.core.networking.forError
import com.obnelor.reflog.core.networking.forSuccessWithCached
import com.obnelor.reflog.core.networking.getUserError
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.logError
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.orders.OrderManager
import app.ui.util.emptyAsNull
import app.ui.util.literalText

class AccountViewModel: StateViewModel<AccountState>(AccountState()) {

    override fun handleAction(action: Action) {
        when (action) {
            is AccountNavigationEvent.Dismiss -> loadEntitlement()
        }
    }

    private fun loadEntitlement() {
        // Once initialized is set, later calls return here, so no second profile request starts.
        if (state.initialized) return

        val user = UserSessionStore.getInstance().getUser()
        // Without a signed-in user there is nothing to load. The screen gets LoggedOut, and the
        // state stays uninitialized so a later call can try again.
        if (user == null) {
            postEvent(AccountTransientEvent.LoggedOut)
            return
        }

        // The locally known email shows before the network result arrives. A successful profile
        // response replaces it.
        postState(state.copy(initialized = true, email = user.email))

        loadProfile()
    }

    private fun loadProfile() {
        launch {
            val response = withIo {
                getRequest("/profile")
            }

            response.forSuccessWithCached { data, cache ->
                logDebug { "response: $cache -- $data" }
                // Only a fresh network response writes the entitlement, so a cached reply never
                // overwrites what OrderManager holds. A null entitlement is skipped as well.
                if (!cache) {
                    data.entitlement?.let {
                        OrderManager.instance.saveEntitlement(it)
                    }
                }

                postState(state.copy(
                    email = data.email,
                    verificationMethod = data.verificationMethod,
                    referral = data.referralCode
                ))
            }

            response.forError {
                // Errors with no message, or an empty one, are only logged and are not shown to
                // the user.
                it.getUserError()?.emptyAsNull()?.let { msg ->
                    postEvent(
                        UndoEvent(
                            msg.literalText()
                        )
                    )
                }

                logError { "$it" }
            }
        }
    }
}
