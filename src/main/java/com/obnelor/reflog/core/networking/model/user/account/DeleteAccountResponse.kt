/*
 * Response to an account deletion, holding a required integer success field.
 */
package com.obnelor.reflog.core.networking.model.user.account

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeleteAccountResponse(
        @Json(name = "success")
        val success: Int
)
