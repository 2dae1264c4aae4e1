/*
 * Immutable register screen state: entered email, early-access flag and whether a request is
 * running.
 */
package com.obnelor.reflog.features.user.register

data class RegisterState(val email: String = "", val hasEarlyAccess: Boolean = false, val inProgress: Boolean = false)
