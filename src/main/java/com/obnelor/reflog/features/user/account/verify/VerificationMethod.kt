package com.obnelor.reflog.features.user.account.verify

import com.xiayihui.tools.R

/**
 * How the user proves it is them before an account change. id matches the profile's
 * verification_method: 1 password, 2 a PIN sent by e-mail.
 */
enum class VerificationMethod(val id: Int, val titleRes: Int, val iconRes: Int) {
    PASSWORD(1, R.string.verification_method_password, R.drawable.ic_lock_outline_black_24dp),
    EMAIL_PIN(2, R.string.verification_method_email_pin, R.drawable.ic_email_outline_black_24dp);
}

object VerificationMethodMapper {
    fun fromKey(key: Int): VerificationMethod =
        VerificationMethod.values().firstOrNull { it.id == key } ?: VerificationMethod.EMAIL_PIN
}

object VerificationMethodResolver {
    /**
     * An account with a password may use it or an e-mail PIN; one without (signed up through a
     * sign-in service) only the PIN. Unknown: none.
     */
    fun availableFor(currentMethod: Int?): List<VerificationMethod> = when (currentMethod) {
        VerificationMethod.PASSWORD.id -> listOf(VerificationMethod.PASSWORD, VerificationMethod.EMAIL_PIN)
        VerificationMethod.EMAIL_PIN.id -> listOf(VerificationMethod.EMAIL_PIN)
        else -> listOf()
    }
}
