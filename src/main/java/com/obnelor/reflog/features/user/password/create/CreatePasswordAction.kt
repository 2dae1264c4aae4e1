/*
 * Actions a view model receives for the password screen: one starts the screen with an optional
 * token, the other submits the entered passwords.
 */
package com.obnelor.reflog.features.user.password.create

import com.obnelor.reflog.base.actions.Action

sealed class CreatePasswordAction: Action {
    data class InitializeAction(val token: String?): CreatePasswordAction() {
        override fun toString(): String {
            return "Initialize(token=$token)"
        }
    }

    data class SubmitPasswordAction(val currentPassword: String?, val password: String,
                                    val logoutDevices: Boolean): CreatePasswordAction() {
        /**
         * Both passwords print as asterisks, so logging this action shows only the logout flag.
         */
        override fun toString(): String {
            return "CreatePassword(currentPassword=***, password=***, logoutDevices=$logoutDevices)"
        }

    }
}
