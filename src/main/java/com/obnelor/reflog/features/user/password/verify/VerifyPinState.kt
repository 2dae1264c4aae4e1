/*
 * Immutable screen state. The fragment ignores it until initialized is true, then disables the
 * button while inProgress.
 */
package com.obnelor.reflog.features.user.password.verify

data class VerifyPinState(private val initialized: Boolean = false,
private val inProgress: Boolean = false,
private val token: String? = null) {

    val isInProgress: Boolean
        get() = inProgress

    fun getToken(): String? {
        return token
    }

    val isInitialized: Boolean
        get() = initialized
}
