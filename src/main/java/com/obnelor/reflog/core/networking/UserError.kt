package com.obnelor.reflog.core.networking

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The error body the backend sends with a failed call, e.g.
 * {"code": "wrong_password", "message": "The password is not correct."}. Both keys may be absent.
 */
@JsonClass(generateAdapter = true)
data class UserError(
        @Json(name = "code")
        val code: String? = null,
        @Json(name = "message")
        val message: String? = null
)
