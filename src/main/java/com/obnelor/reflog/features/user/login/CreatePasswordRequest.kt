/*
 * Request body for creating or changing a password, serialized by Moshi under snake_case keys;
 * token and current password may be null, and the rest are required.
 */
package com.obnelor.reflog.features.user.login

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreatePasswordRequest(
    @Json(name = "token")
    val token: String?,

    @Json(name = "current_password")
    val currentPassword: String?,

    @Json(name = "password")
    val password: String,

    @Json(name = "device_id")
    val deviceId: String,

    @Json(name = "logout_devices")
    val logoutDevices: Int
)
