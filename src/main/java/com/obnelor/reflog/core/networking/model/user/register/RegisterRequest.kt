/*
 * Registration request body sent as JSON, where email, device_id and metadata must be non-null
 * strings. Password, token, fcm_id, lang_code and referral_code may be null, and device_type
 * defaults to android.
 */
package com.obnelor.reflog.core.networking.model.user.register

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterRequest(
    @Json(name = "email") val email: String,
    @Json(name = "password") val password: String?,
    @Json(name = "token") val oauthToken: String?,
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "fcm_id") val fcmToken: String?,
    @Json(name = "device_type") val deviceType: String = "android",
    @Json(name = "metadata") val metadata: String,
    @Json(name = "lang_code") val langCode: String?,
    @Json(name = "referral_code") val referralCode: String?
)
