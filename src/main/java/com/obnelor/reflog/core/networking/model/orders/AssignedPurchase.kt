/*
 * Holds one purchase entry of an order response, with an optional orderId and integer state fields
 * mapped to snake_case JSON keys.
 */
package com.obnelor.reflog.core.networking.model.orders

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssignedPurchase(
    @Json(name = "token") val token: String,
    @Json(name = "sku") val sku: String,
    @Json(name = "order_id") val orderId: String?,
    @Json(name = "purchase_state") val purchaseState: Int,
    @Json(name = "entitled") val entitled: Int
) {
    /**
     * True only when purchaseState is 0.
     */
    val isPurchased: Boolean
        get() = purchaseState == 0
}
