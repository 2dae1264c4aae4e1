package com.obnelor.reflog.core.networking.model.user.verify

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Reply to a correct PIN: token authorises the create-password step. message may be absent.
 */
@JsonClass(generateAdapter = true)
data class VerifyPinResponse(
        @Json(name = "token")
        val token: String,
        @Json(name = "message")
        val message: String? = null
)
