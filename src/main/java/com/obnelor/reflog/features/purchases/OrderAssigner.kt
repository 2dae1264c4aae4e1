package com.obnelor.reflog.features.purchases

import com.android.billingclient.api.Purchase
import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.core.networking.model.orders.AssignedOrderResponse
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.user.UserSessionStore

/**
 * The orders assigned to the signed-in account on the server, and assigning this device's
 * purchases to it. Signed out there is no account: null or false.
 */
object OrderAssigner {

    /** refresh: asked again after a purchase or reload; the server answers the same way. */
    suspend fun getPurchasesFromAccount(refresh: Boolean): AssignedOrderResponse? {
        if (!UserSessionStore.getInstance().isSignedIn()) {
            return null
        }
        val result = withIo { AccountApi.assignedOrders() }
        return if (result.isSuccess) result.data else null
    }

    suspend fun assignOrderToAccount(inapp: List<Purchase>, subs: List<Purchase>): Boolean {
        if (!UserSessionStore.getInstance().isSignedIn()) {
            return false
        }
        return withIo { AccountApi.assignOrders(toOrders(inapp), toOrders(subs)) }.isSuccess
    }

    /** This device's active purchases that the account does not hold yet. */
    fun getUnassignedOrders(response: AssignedOrderResponse, inapp: List<Purchase>, subs: List<Purchase>): List<Purchase> {
        val assigned = response.purchases.map { it.token }.toSet() + response.subs.map { it.token }.toSet()
        return (inapp + subs).filter { PurchaseUtils.isActivePurchase(it) && it.purchaseToken !in assigned }
    }

    private fun toOrders(purchases: List<Purchase>): List<Map<String, Any?>> =
        purchases.filter { PurchaseUtils.isActivePurchase(it) }
            .map { mapOf("token" to it.purchaseToken, "sku" to it.sku, "order_id" to it.orderId) }
}
