/*
 * Wraps a JSON object whose single optional entitlement field Moshi maps here.
 */
package com.obnelor.reflog.core.networking.model.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigResponse(
    @Json(name = "entitlement") val entitlement: UserEntitlement?
)
