/*
 * One-off event telling the fragment to open password creation with a token.
 */
package com.obnelor.reflog.features.user.password.verify

import com.obnelor.reflog.base.events.TransientEvent

sealed class VerifyPinEvent: TransientEvent {
    data class OpenCreatePassword(val token: String): VerifyPinEvent()
}
