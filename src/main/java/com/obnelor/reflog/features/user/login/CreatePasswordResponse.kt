/*
 * Server reply to a password creation request, carrying one required message string.
 */
package com.obnelor.reflog.features.user.login

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreatePasswordResponse(
    @Json(name = "message")
    val message: String
)
