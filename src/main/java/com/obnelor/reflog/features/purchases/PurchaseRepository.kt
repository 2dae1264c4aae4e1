/*
 * Pairs a billing connection over the store's BillingClient with an order store, so
 * PurchaseViewModelFactory can hand both to PurchaseViewModel together with the app's event bus.
 */
package com.obnelor.reflog.features.purchases

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.orders.OrderManager
import com.obnelor.reflog.orders.OrderStore

/** The billing connection with the store that keeps the orders it reports. */
class PurchaseRepository(val connection: BillingConnection, val orderStore: OrderStore) {

    object Provider {
        /**
         * Builds a new repository on each call, with OrderManager.instance as the order store.
         */
        fun get(client: BillingClient): PurchaseRepository =
            PurchaseRepository(BillingConnection(client), OrderManager.instance)
    }
}

class PurchaseViewModelFactory(private val repository: PurchaseRepository) : ViewModelProvider.Factory {
    /**
     * modelClass is not checked: every request gets a PurchaseViewModel.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return PurchaseViewModel(repository.connection, repository.orderStore, ReflogApp.requireInstance().getEventBus()) as T
    }
}
