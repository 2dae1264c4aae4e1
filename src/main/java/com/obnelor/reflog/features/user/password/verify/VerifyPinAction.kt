/*
 * Actions the PIN screen dispatches: Initialize with the path's token, then Verify an entered PIN.
 */
package com.obnelor.reflog.features.user.password.verify

import com.obnelor.reflog.base.actions.Action

sealed class VerifyPinAction: Action {
    data class Initialize(val token: String): VerifyPinAction()
    data class Verify(val pin: String): VerifyPinAction()
}
