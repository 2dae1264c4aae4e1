/*
 * Actions the account deletion screen dispatches: initialize with an optional token, or delete
 * with a password.
 */
package com.obnelor.reflog.features.user.account.delete

import com.obnelor.reflog.base.actions.Action

sealed class AccountDeleteAction: Action {
    data class Initialize(val token: String?): AccountDeleteAction()
    data class DeleteAccount(val password: String): AccountDeleteAction()
}
