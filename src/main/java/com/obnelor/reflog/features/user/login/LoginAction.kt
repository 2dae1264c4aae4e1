/*
 * Actions for the login sync screen; its only one starts the sync.
 */
package com.obnelor.reflog.features.user.login

import com.obnelor.reflog.base.actions.Action

sealed class LoginAction: Action {
    object StartSyncAction: LoginAction()
}
