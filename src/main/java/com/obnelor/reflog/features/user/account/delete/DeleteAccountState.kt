/*
 * Screen state: whether initialized, the token, and whether a password is required.
 */
package com.obnelor.reflog.features.user.account.delete

data class DeleteAccountState(
        val initialized: Boolean = false,
        val token: String? = null,
        val requiresPassword: Boolean = false
)
