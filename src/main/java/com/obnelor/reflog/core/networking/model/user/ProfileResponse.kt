/*
 * Maps a profile JSON object where email is required and referral code, verification method and
 * entitlement may be absent.
 */
package com.obnelor.reflog.core.networking.model.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileResponse(
    @Json(name = "referral_code") val referral: ReferralCode?,
    @Json(name = "email") val email: String,
    @Json(name = "verification_method") val verificationMethod: Int?,
    @Json(name = "entitlement") val entitlement: UserEntitlement?
)
