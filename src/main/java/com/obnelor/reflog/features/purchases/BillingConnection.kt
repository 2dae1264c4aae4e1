/*
 * Wraps a BillingClient so the purchases code can connect, query and acknowledge using plain
 * results. The callback-style connection and the SKU query become suspend calls by resuming a
 * cancellable continuation only while it is still active. Callers connect or reconnect before
 * querying, and querySkuDetails returns null at once instead of waiting when the client is not
 * ready.
 */
package com.obnelor.reflog.features.purchases

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The Play Billing client as the purchases code uses it. Without a store (no Play app, or under
 * Robolectric) the connection fails and every query answers with an error: nothing is bought.
 */
class BillingConnection(private val client: BillingClient) {

    fun isReady(): Boolean = client.isReady

    fun connect(onConnectionEstablished: (Boolean) -> Unit, onConnectionFailure: () -> Unit) {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // A setup that finishes with a non-OK code counts as failed and is reported as
                // false, not through onConnectionFailure.
                onConnectionEstablished(result.responseCode == BillingClient.BillingResponseCode.OK)
            }

            override fun onBillingServiceDisconnected() {
                onConnectionFailure()
            }
        })
    }

    /** Connects again when the connection was lost; true once ready. */
    suspend fun reconnect(): Boolean {
        if (client.isReady) {
            return true
        }
        // The isActive checks matter because a later disconnect can call the listener again after
        // the first answer, and resuming a continuation twice throws.
        return suspendCancellableCoroutine { cont ->
            connect(
                onConnectionEstablished = { if (cont.isActive) cont.resume(it) },
                onConnectionFailure = { if (cont.isActive) cont.resume(false) }
            )
        }
    }

    fun disconnect() {
        client.endConnection()
    }

    fun queryPurchases(type: String): Purchase.PurchasesResult = client.queryPurchases(type)

    /** Null when the store answers with an error. */
    suspend fun querySkuDetails(params: SkuDetailsParams): List<SkuDetails>? {
        if (!client.isReady) {
            return null
        }
        return suspendCancellableCoroutine { cont ->
            client.querySkuDetailsAsync(params) { result, details ->
                if (cont.isActive) {
                    // An OK answer with no list gives an empty list and any error gives null, so
                    // null and empty mean different things to callers.
                    cont.resume(if (result.responseCode == BillingClient.BillingResponseCode.OK) details ?: listOf() else null)
                }
            }
        }
    }

    fun acknowledge(purchase: Purchase, onDone: (Boolean) -> Unit = {}) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // onDone gets true only for an OK response code; the default callback drops the result.
        client.acknowledgePurchase(params) { result ->
            onDone(result.responseCode == BillingClient.BillingResponseCode.OK)
        }
    }
}
