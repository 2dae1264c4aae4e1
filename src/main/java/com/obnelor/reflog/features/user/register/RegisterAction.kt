package com.obnelor.reflog.features.user.register

import com.obnelor.reflog.base.actions.Action

/**
 * Inputs the register screen handles; Empty carries no data.
 */
sealed class RegisterAction: Action {
    object Empty: RegisterAction()
    data class Register(val email: String, val password: String): RegisterAction()
    data class Login(val email: String, val password: String): RegisterAction()
    data class VerifyAccessCode(val code: String): RegisterAction()
    /** An account the sign-in service (Google) vouched for, with its token. */
    data class ServiceSignIn(val email: String, val token: String): RegisterAction()
}
