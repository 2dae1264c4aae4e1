/*
 * One-shot event telling the screen to open PIN verification with the server-issued token.
 */
package com.obnelor.reflog.features.user.password.reset

import com.obnelor.reflog.base.events.TransientEvent

sealed class ResetPasswordEvent : TransientEvent {
    data class OpenVerification(val email: String, val token: String): ResetPasswordEvent()
}
