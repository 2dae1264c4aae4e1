/*
 * Registration outcome events; Success tells whether the account was newly created.
 */
package com.obnelor.reflog.features.user.register

import com.obnelor.reflog.base.events.TransientEvent

sealed class RegisterResult: TransientEvent {
    object Empty: RegisterResult()
    data class Success(val newUser: Boolean): RegisterResult()
}
