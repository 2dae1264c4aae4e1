package com.obnelor.reflog.features.user.login

import g.f.a.Json
import g.f.a.JsonClass

/**
 * Server reply to a password request. Parsing fails if message is missing.
 */
@JsonClass(generateAdapter = true)
data class CreatePasswordResponse(
    @Json(name = "message")
    val message: String
)
