/*
 * Page state in which initialized false marks a state that has not loaded yet, so the fragment
 * does not bind it.
 */
package com.obnelor.reflog.features.user.account

import com.obnelor.reflog.core.networking.model.user.ReferralCode

data class AccountState(
    val initialized: Boolean = false,
    val email: String = "",
    val verificationMethod: Int? = null,
    val referral: ReferralCode? = null
)
