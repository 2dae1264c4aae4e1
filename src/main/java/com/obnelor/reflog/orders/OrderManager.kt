package com.obnelor.reflog.orders

import android.content.Context
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.networking.model.user.UserEntitlement
import com.obnelor.reflog.features.purchases.AddOn

/**
 * What the user owns: the orders of the billing library (as OrderStore) and the entitlement the
 * server reports in /config and /profile (premium 0 none, 1 full, 2 partial with its skus).
 */
class OrderManager(context: Context) : OrderStore {

    private val prefs = context.applicationContext.getSharedPreferences("orders", Context.MODE_PRIVATE)

    override fun saveOrders(orders: Map<String, String?>, replaceAll: Boolean) {
        val editor = prefs.edit()
        if (replaceAll) {
            prefs.all.keys.filter { it.startsWith(ORDER_PREFIX) }.forEach { editor.remove(it) }
        }
        orders.forEach { (sku, orderId) -> editor.putString(ORDER_PREFIX + sku, orderId ?: "") }
        editor.apply()
    }

    override fun getOrderId(sku: String): String? = prefs.getString(ORDER_PREFIX + sku, null)

    override fun getOrderCount(): Int = prefs.all.keys.count { it.startsWith(ORDER_PREFIX) }

    fun hasOrder(sku: String): Boolean = prefs.contains(ORDER_PREFIX + sku)

    fun saveEntitlement(entitlement: UserEntitlement) {
        prefs.edit()
            .putInt(KEY_PREMIUM, entitlement.premium)
            .putStringSet(KEY_SKUS, entitlement.skus?.toSet() ?: setOf())
            .apply()
    }

    /** 0 none, 1 full, 2 partial. */
    fun getEntitlement(): Int = prefs.getInt(KEY_PREMIUM, 0)

    fun getEntitledSkus(): Set<String> = prefs.getStringSet(KEY_SKUS, null) ?: setOf()

    fun hasEntitlement(): Boolean = getEntitlement() != 0

    fun hasNoEntitlementAndOrders(): Boolean = !hasEntitlement() && getOrderCount() == 0

    /**
     * An add-on is owned through an order of one of its skus, a lifetime or recurring plan, a full
     * entitlement, or a partial entitlement naming one of its skus.
     */
    fun isUnlocked(addOn: AddOn): Boolean {
        val skus = addOn.keys + listOf("sub_lifetime", "sub_monthly", "sub_yearly")
        if (skus.any { hasOrder(it) }) {
            return true
        }
        return when (getEntitlement()) {
            1 -> true
            2 -> getEntitledSkus().any { it in skus }
            else -> false
        }
    }

    /** Forgets the entitlement, e.g. when the user signs out. Orders stay with the device. */
    fun clearEntitlement() {
        prefs.edit().remove(KEY_PREMIUM).remove(KEY_SKUS).apply()
    }

    companion object {
        private const val ORDER_PREFIX = "order_"
        private const val KEY_PREMIUM = "entitlement_premium"
        private const val KEY_SKUS = "entitlement_skus"

        // Read as OrderManager.instance and OrderManager.getInstance(): one lazily made object.
        @get:JvmName("instanceLazy")
        val instance: OrderManager by lazy { OrderManager(ReflogApp.requireInstance()) }

        @JvmStatic
        fun getInstance(): OrderManager = instance
    }
}
