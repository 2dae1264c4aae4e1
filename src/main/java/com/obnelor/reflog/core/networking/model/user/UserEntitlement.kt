/*
 * Maps an entitlement object: a required integer premium plus an optional list of SKU strings.
 */
package com.obnelor.reflog.core.networking.model.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserEntitlement(
    @Json(name = "premium") val premium: Int,
    @Json(name = "skus") val skus: List<String>?
)
