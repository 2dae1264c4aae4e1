package com.obnelor.reflog.orders

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.obnelor.reflog.features.purchases.BillingConnection

/**
 * Brings the orders up to date with what the store reports while an activity is in front:
 * BaseActivity connects it on resume and disconnects it on pause. Without a store nothing changes.
 */
class PurchaseSync(activity: Activity) {

    private val context: Context = activity.applicationContext

    // A closed billing client can't connect again, so each connect builds a new one.
    private var connection: BillingConnection? = null

    fun connect() {
        val current = connection
        if (current != null && current.isReady()) {
            sync(current)
            return
        }
        current?.disconnect()
        val client = BillingClient.newBuilder(context)
            .setListener { _, _ -> }
            .enablePendingPurchases()
            .build()
        val created = BillingConnection(client)
        connection = created
        created.connect(
            onConnectionEstablished = { if (it) sync(created) },
            onConnectionFailure = {}
        )
    }

    fun disconnect() {
        connection?.disconnect()
        connection = null
    }

    private fun sync(connection: BillingConnection) {
        val inapp = connection.queryPurchases(BillingClient.SkuType.INAPP)
        val subs = connection.queryPurchases(BillingClient.SkuType.SUBS)
        // Only a complete answer replaces the stored orders.
        if (inapp.responseCode == BillingClient.BillingResponseCode.OK && subs.responseCode == BillingClient.BillingResponseCode.OK) {
            val purchases = (inapp.purchasesList ?: listOf()) + (subs.purchasesList ?: listOf())
            purchases.forEach { PurchaseVerifier.acknowledgePurchase(connection, it) }
            PurchaseVerifier.updatePurchases(OrderManager.instance, purchases, true)
        }
    }
}
