/*
 * UI state for login sync; inProgress is false until the model sets it.
 */
package com.obnelor.reflog.features.user.login

data class LoginSyncState(
        val inProgress: Boolean = false
)
