package com.obnelor.reflog.orders

/**
 * Keeps the orders (sku -> order id) of the purchases the billing library reported as owned.
 */
interface OrderStore {
    /**
     * replaceAll: the given orders are the full set of owned purchases, so earlier ones not among
     * them are dropped. Otherwise the orders are added to the stored ones.
     */
    fun saveOrders(orders: Map<String, String?>, replaceAll: Boolean)

    fun getOrderId(sku: String): String?

    fun getOrderCount(): Int
}
