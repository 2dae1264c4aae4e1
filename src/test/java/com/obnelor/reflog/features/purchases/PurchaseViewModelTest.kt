/*
 * Builds PurchaseViewModel on a real BillingClient, which has no store to connect to under
 * Robolectric, and checks its state after loading and after a purchase attempt. The looper is
 * idled after Load so the connection result arrives before getLiveState is read.
 * OrderManager.instance is the shared object read for owned items and orders.
 */
package com.obnelor.reflog.features.purchases

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.android.billingclient.api.BillingClient
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.orders.OrderManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PurchaseViewModelTest {

    @Test
    fun purchasesScreenOpensUnpaid() {
        val context: Context = RuntimeEnvironment.getApplication()
        val client = BillingClient.newBuilder(context).setListener { _, _ -> }.enablePendingPurchases().build()
        val repository = PurchaseRepository.Provider.get(client)
        val viewModel = PurchaseViewModel(repository.connection, repository.orderStore, ReflogApp.requireInstance().getEventBus())

        viewModel.dispatch(PurchasesAction.Load(null))
        ShadowLooper.idleMainLooper()

        // No store on this device: the connection fails and nothing is owned or offered.
        val state = viewModel.getLiveState().value!!
        assertTrue(state.error)
        // addOns lists every AddOn value. The premium and add-on items stay empty or unpurchased.
        assertEquals(AddOn.values().toSet(), state.addOns)
        assertTrue(state.premiumItems.isEmpty())
        assertTrue(state.addOnItems.none { it.purchased })
        assertTrue(OrderManager.instance.hasNoEntitlementAndOrders())

        // Buying needs the store's details, so a purchase started now launches nothing.
        viewModel.dispatch(PurchasesAction.StartPurchase("organizer"))
        assertTrue(OrderManager.instance.hasNoEntitlementAndOrders())
    }
}
