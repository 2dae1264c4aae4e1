/*
 * Request body for deleting an account, with nullable token and password JSON fields.
 */
package com.obnelor.reflog.core.networking.model.user.account

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeleteAccountRequest(
        @Json(name = "token")
        val token: String?,
        @Json(name = "password")
        val password: String?
)
