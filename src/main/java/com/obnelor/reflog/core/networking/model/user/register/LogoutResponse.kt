/*
 * Logout response whose integer success field may be absent or null.
 */
package com.obnelor.reflog.core.networking.model.user.register

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LogoutResponse(
        @Json(name = "success")
        val success: Int?
)
