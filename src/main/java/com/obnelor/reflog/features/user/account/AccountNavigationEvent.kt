/*
 * Action the account page dispatches to its view model; Dismiss is the only case declared here.
 */
package com.obnelor.reflog.features.user.account

import com.obnelor.reflog.base.actions.Action

sealed class AccountNavigationEvent : Action {
    object Dismiss: AccountNavigationEvent()
}
