/*
 * One-off outcomes of verification: either continue into the chosen AccountFlow with a token, or
 * leave the screen.
 */
package com.obnelor.reflog.features.user.account.verify

import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.features.user.account.AccountFlow

sealed class VerificationEvent: TransientEvent {
    data class ProceedToAction(val token: String, val action: AccountFlow): VerificationEvent()
    object DismissEvent: VerificationEvent()
}
