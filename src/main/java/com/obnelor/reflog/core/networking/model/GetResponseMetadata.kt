/*
 * Carries one optional number read from the JSON key next.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetResponseMetadata(
  @Json(name = "next")
  val next: Double?
)
