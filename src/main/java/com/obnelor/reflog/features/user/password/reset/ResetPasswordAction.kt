/*
 * The single user action: request a password reset for an email.
 */
package com.obnelor.reflog.features.user.password.reset

import com.obnelor.reflog.base.actions.Action

sealed class ResetPasswordAction: Action {
    data class RequestReset(val email: String): ResetPasswordAction()
}
