/*
 * Holds the optional integer success value returned after a device update, read from the success
 * key.
 */
package com.obnelor.reflog.core.networking.model.user.register

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateDeviceResponse(
        @Json(name = "success")
        val success: Int?
)
