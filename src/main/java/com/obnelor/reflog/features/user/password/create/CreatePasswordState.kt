/*
 * Immutable view state for the password screen. Its all-default value stands for a screen that has
 * not been initialized yet, which the fragment skips when rendering.
 */
package com.obnelor.reflog.features.user.password.create

data class CreatePasswordState(
        val isInitialized: Boolean = false,
        val token: String? = null,
        val isRequiresPassword: Boolean = false,
        val isInProgress: Boolean = false,
        val isSuccess: Boolean = false
) {
    override fun toString(): String {
        return "CreatePasswordState(initialized=$isInitialized, token=$token," +
                " requiresPassword=$isRequiresPassword," +
                " inProgress=$isInProgress, success=$isSuccess)"
    }
}
