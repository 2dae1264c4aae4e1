package com.obnelor.reflog.orders

import com.android.billingclient.api.Purchase
import com.obnelor.reflog.features.purchases.BillingConnection
import com.obnelor.reflog.features.purchases.PurchaseUtils
import com.obnelor.reflog.features.purchases.sku

/**
 * Acknowledges what the store reports as bought and records the orders. Only purchases in the
 * PURCHASED state count; pending ones are not owned yet.
 */
object PurchaseVerifier {

    fun acknowledgePurchase(connection: BillingConnection, purchase: Purchase) {
        if (PurchaseUtils.isActivePurchase(purchase) && !purchase.isAcknowledged) {
            connection.acknowledge(purchase)
        }
    }

    /**
     * fullList: the purchases are everything the store reports as owned, so orders missing from
     * them (refunded, expired) are dropped.
     */
    fun updatePurchases(store: OrderStore, purchases: List<Purchase>, fullList: Boolean) {
        val orders = purchases
            .filter { PurchaseUtils.isActivePurchase(it) }
            .flatMap { purchase -> purchase.skus.map { it to purchase.orderId } }
            .toMap()
        store.saveOrders(orders, fullList)
    }

    /**
     * Store orders have ids starting "GPA."; a promo code redemption has none. Null means no
     * order at all.
     */
    fun isPromoOrder(orderId: String?): Boolean {
        return orderId != null && !orderId.contains("GPA")
    }

    /** The sku of a purchase, as the orders are keyed. */
    fun skuOf(purchase: Purchase): String = purchase.sku
}
