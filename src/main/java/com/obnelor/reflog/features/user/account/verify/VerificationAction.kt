/*
 * Inputs the verification screen dispatches to its view model: start for an AccountFlow, check a
 * typed pin, or retry after an error.
 */
package com.obnelor.reflog.features.user.account.verify

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.user.account.AccountFlow

sealed class VerificationAction: Action {
    data class Initialize(val action: AccountFlow): VerificationAction()

    data class VerifyPin(val pin: String): VerificationAction()

    object RetryAction: VerificationAction()
}
