/*
 * Drives the purchase screen by connecting to billing, loading product details, owned purchases
 * and account-assigned orders, and publishing them as one PurchasesState. Actions from the UI
 * enter through handleAction, which routes them to loading, purchasing, acknowledging, reloading
 * or order assignment. loadData must finish before startPurchase and assignOrdersToAccount can
 * act, because they read allDetails and the cached purchase lists that loadData fills. Each time
 * loadData or handlePurchases sees owned purchases, it acknowledges them and hands them to
 * PurchaseVerifier.updatePurchases with the store.
 */
package com.obnelor.reflog.features.purchases

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.analytics.AnalyticsEvent
import com.obnelor.reflog.analytics.EventLogger
import com.obnelor.reflog.orders.OrderManager
import com.obnelor.reflog.orders.OrderStore
import com.obnelor.reflog.orders.PurchaseVerifier
import com.obnelor.reflog.util.logDebug
import com.obnelor.reflog.util.logInfo
import com.obnelor.reflog.util.openLink
import com.obnelor.reflog.widgets.progress.events.ProcessingFinished
import com.obnelor.reflog.widgets.progress.events.ProcessingStarted
import com.xiayihui.tools.R
import app.ui.util.emptyAsNull
import app.ui.util.literalText
import app.ui.util.resourceText
import kotlinx.coroutines.delay

class PurchaseViewModel(
        private val billingClient: BillingConnection,
        private val purchaseKeeper: OrderStore,
        private val eventLogger: EventLogger
) : StateViewModel<PurchasesState>(PurchasesState()) {

    /**
     * Merged in-app and subscription product details from the last successful load, which
     * startPurchase and handlePurchases search by sku; empty until then or after a failed details
     * query.
     */
    private var allDetails: List<SkuDetails> = listOf()

    /**
     * Owned purchases from the last load's in-app and subscription queries; each is null until a
     * load has run or when its query failed, and that null blocks assignOrdersToAccount.
     */
    private var inappDetails: List<Purchase>? = null
    private var subsDetails: List<Purchase>? = null

    override fun handleAction(action: Action) {
        when (action) {
            is PurchasesAction.Load -> connectAndLoad(action.addOns ?: listOf())
            is PurchasesAction.StartPurchase -> startPurchase(action.sku)
            is PurchasesAction.AcknowledgePurchases -> handlePurchases(action.purchases)
            is PurchasesAction.Reload -> {
                reload()
            }
            is PurchasesAction.AssignOrders -> assignOrdersToAccount()
            is PurchasesAction.OpenLink -> {
                openLink(ReflogApp.instance, action.url)
            }
        }
    }

    /**
     * Returns silently without posting a progress event when either cached purchase list is null;
     * on success it reloads so the new assignment is fetched with refresh set.
     */
    private fun assignOrdersToAccount() {
        launch {
            val inapp = inappDetails ?: return@launch
            val subs = subsDetails ?: return@launch
            postEvent(ProcessingStarted)
            val success = OrderAssigner.assignOrderToAccount(inapp, subs)
            if (success) {
                postEvent(ProcessingFinished())
                reload()
            } else {
                postEvent(ProcessingFinished.Error.create())
            }
        }
    }

    /**
     * Queries in-app first and skips the subscription query if that fails, so any failure gives
     * false with an empty list and the caller ignores the list.
     */
    private fun queryAllPurchases(): Pair<Boolean, List<Purchase>> {
        val inapp = queryInappPurchases()
        if (!inapp.first) return false to listOf()

        val subs = querySubsPurchases()
        if (!subs.first) return false to listOf()

        return true to (inapp.second + subs.second)
    }

    private fun queryInappPurchases(): Pair<Boolean, List<Purchase>> {
        val purchases = billingClient.queryPurchases("inapp")
        return if (purchases.responseCode == BillingClient.BillingResponseCode.OK) {
            logDebug { "purchases ok: ${purchases.purchasesList}" }
            // A null purchasesList with an OK code is treated as no purchases rather than a
            // failure.
            true to (purchases.purchasesList ?: listOf())
        } else {
            logInfo { "query inapp-purchase error" }
            false to listOf()
        }
    }

    private fun querySubsPurchases(): Pair<Boolean, List<Purchase>> {
        val purchases = billingClient.queryPurchases("subs")
        return if (purchases.responseCode == BillingClient.BillingResponseCode.OK) {
            logDebug { "purchases ok: ${purchases.purchasesList}" }
            true to (purchases.purchasesList ?: listOf())
        } else {
            logInfo { "query subscription-purchase error" }
            false to listOf()
        }
    }

    /**
     * Analytics and acknowledgement run only for purchases whose purchaseState is 1, but the whole
     * list, whatever its states, is still passed to updatePurchases afterwards with false.
     */
    private fun handlePurchases(purchases: List<Purchase>) {
        var promoPurchase = false
        (purchases).forEach {
            if (it.purchaseState == 1) {
                // Handle purchase.
                val product = allDetails.firstOrNull { detail ->
                    detail.sku == it.sku
                }

                // If the sku is not in allDetails, for example before details have loaded, no
                // analytics event is logged, yet the purchase is still acknowledged.
                product?.let { skuDetail ->
                    val isPromo = (it.orderId?.contains("GPA") != true)
                    // A null orderId, or one not containing "GPA", counts as a promotion; the
                    // price is converted from micros, so 2990000 becomes 2.99.
                    if (isPromo) {
                        eventLogger.log(AnalyticsEvent.promoPurchase((skuDetail.priceAmountMicros / 1000000.0), skuDetail.priceCurrencyCode, it.orderId.emptyAsNull() ?: "Promotions", it.sku))
                        promoPurchase = true
                    }

                    // Since a non-promo orderId must contain "GPA", this is true exactly when
                    // isPromo is false.
                    val isNewOrder = (it.orderId?.isNotEmpty() == true) && !isPromo

                    eventLogger.log(AnalyticsEvent.purchase((skuDetail.priceAmountMicros / 1000000.0), skuDetail.priceCurrencyCode, it.orderId.emptyAsNull() ?: "Promotions", it.sku, isNewOrder))
                }

                PurchaseVerifier.acknowledgePurchase(billingClient, it)
            }
        }

        PurchaseVerifier.updatePurchases(purchaseKeeper, purchases, false)
        if (promoPurchase) {
            postEvent(PurchaseEvent.Success)
        }

        ResultBus.reset()

        // Re-queries every owned purchase and acknowledges it again with the true flag; if either
        // query fails this second pass is skipped.
        val result = queryAllPurchases()
        if (result.first) {
            acknowledgePurchases(result.second)
        }
    }

    private fun connectAndLoad(addOns: List<AddOn>) {
        // When state is already loaded and billing is ready, it skips connecting and keeps the
        // add-ons already in state, ignoring the passed list.
        if (state.isLoaded() && billingClient.isReady()) {
            postState(state.copy(status = AsyncResult.READY))
            loadData()
        } else {
            // An empty add-on list means every AddOn value is shown.
            val addOnsForDefault = if (addOns.isEmpty()) AddOn.values().toList() else addOns
            postState(state.copy(loading = true, addOns = addOnsForDefault.toSet(), refreshing = false))
            // Both a false connection result and a connection failure end in the ERROR status, and
            // neither triggers loadData.
            billingClient.connect(
                    onConnectionEstablished = {
                        if (it) {
                            postState(state.copy(status = AsyncResult.READY, error = false))
                            loadData()
                        } else {
                            postState(state.copy(status = AsyncResult.ERROR, error = true))
                        }
                    },
                    onConnectionFailure = {
                        postState(state.copy(status = AsyncResult.ERROR, error = true))
                    }
            )
        }
    }

    /**
     * refresh is passed only to getPurchasesFromAccount; reload sets it to true.
     */
    private fun loadData(refresh: Boolean = false) {
        launch {
            val inappDetails = querySkuDetailsInapp()
            val subsDetails = querySkuDetailsSubs()

            // Both detail queries must succeed; a null from either clears allDetails so
            // startPurchase finds nothing.
            if (inappDetails == null || subsDetails == null) {
                allDetails = listOf()
                postState(state.copy(error = true))
                logInfo { "query details error" }
                return@launch
            }

            val assignedOrders = OrderAssigner.getPurchasesFromAccount(refresh)
            assignedOrders?.entitlement?.let {
                OrderManager.instance.saveEntitlement(it)
            }

            // Set before the purchase queries, so purchases can still be started even if those
            // queries fail below.
            allDetails = inappDetails + subsDetails

            val purchases = queryInappPurchases()
            val inapp = if (purchases.first) purchases.second else null

            val subsPurchases = querySubsPurchases()
            val subs = if (subsPurchases.first) subsPurchases.second else null

            // The fields are written even when null, which is how a failed query disables order
            // assignment.
            this@PurchaseViewModel.inappDetails = inapp
            this@PurchaseViewModel.subsDetails = subs
            if (inapp == null || subs == null) {
                postState(state.copy(error = true))
                return@launch
            }

            acknowledgePurchases(inapp + subs)

            // Stays null when the account orders could not be fetched, which hides the assignment
            // banner and leaves unassignedOrderCount null.
            val unassignedOrderList = assignedOrders?.let { assignedOrderResponse ->
                OrderAssigner.getUnassignedOrders(assignedOrderResponse, inapp, subs)
            }

            val selectedAddOns = state.addOns
            val assignedOrderPurchase = assignedOrders?.purchases ?: listOf()
            val addOnItems = PurchaseItemsBuilder.buildItems(selectedAddOns, inappDetails, inapp, assignedOrderPurchase)

            val highlight = PurchaseItemsBuilder.buildBundleItem(inappDetails, inapp, addOnItems)

            // In-app products become the default when any add-on or the highlight is already purchased or used.
            val filteredObjForPayOnce = addOnItems

            val hasUseableHighlight = highlight?.let { it.purchased || it.used } == true
            val shouldOverrideInAppDefault = filteredObjForPayOnce.any { it.purchased || it.used } || hasUseableHighlight

            val premiumItems = OrderItems.buildPremiumItems(
                    inappDetails = subsDetails + inappDetails,
                    inappPurchases = subs + inapp,
                    assignedOrderResponse = assignedOrders
            )

            val subscriptionItems = OrderItems.buildSubscriptionItems(subsDetails + inappDetails)

            // if only inapps are owned and no subscription, then inapp is selected, overriding the default setting.
            val cards = premiumItems.toMutableList()
            // Adds a card with empty texts when the account entitlement reports premium 1 but no
            // premium items or in-app purchases exist, so the subscription tab still becomes the
            // default.
            if (premiumItems.isEmpty() && inapp.isEmpty() && assignedOrders?.entitlement?.premium == 1) {
                cards.add(PremiumItem(literalText(""), literalText("")))
            }

            // A non-empty card list always wins; for example with no cards and one purchased
            // add-on the default is INAPP, and with neither it falls back to SUBS.
            val defaultItemType = when {
                cards.isNotEmpty() -> ProductType.SUBS
                shouldOverrideInAppDefault -> ProductType.INAPP
                else -> ProductType.SUBS
            }

            val banner = mutableListOf<BannerItem>()
            // The pay-once banner appears only when INAPP is the default and at least one add-on
            // is still unpurchased.
            if (defaultItemType == ProductType.INAPP && addOnItems.isNotEmpty()) {
                // If pay once items are loaded from inapps, and one or more of these products are unowned, then
                //  the user should be shown "inapps are an option" label.
                if (addOnItems.any { !it.purchased }) {
                    banner.add(BannerItem(resourceText(R.string.purchase_pay_once_banner_title), literalText(""),
                            R.drawable.ic_gift_outline_black_24dp))
                }
            }

            // The assignment banner carries the AssignOrders action, so tapping its button goes
            // back through handleAction.
            if (unassignedOrderList?.isNotEmpty() == true) {
                banner.add(BannerItem(literalText(""), resourceText(R.string.orders_not_assigned_banner_title),
                        R.drawable.ic_link_plus_black_24dp, resourceText(R.string.order_assign_cta), action = PurchasesAction.AssignOrders))
            }

            postState(state.copy(productType = defaultItemType,
                    addOnItems = addOnItems,
                    highlight = highlight,
                    subscriptionItems = subscriptionItems,
                    premiumItems = cards,
                    error = false,
                    loading = false,
                    refreshing = false,
                    unassignedOrderCount = unassignedOrderList?.size,
                    banners = banner
            ))
        }
    }

    /**
     * Acknowledges each purchase before recording the list through updatePurchases with the true
     * flag.
     */
    private fun acknowledgePurchases(purchases: List<Purchase>) {
        (purchases).forEach {
            PurchaseVerifier.acknowledgePurchase(billingClient, it)
        }
        PurchaseVerifier.updatePurchases(purchaseKeeper, purchases, true)
    }

    /**
     * Shows the loading state first, then waits 500 ms and reconnects before loading with refresh,
     * bypassing connectAndLoad's already-loaded shortcut.
     */
    private fun reload() {
        postState(loadingState(state))
        launch {
            delay(500)
            billingClient.reconnect()
            loadData(true)
        }
    }


    /**
     * An sku absent from allDetails is ignored without any event, so the UI gets no launch and no
     * error.
     */
    private fun startPurchase(sku: String) {
        val skuDetails = allDetails.firstOrNull { it.sku == sku }
        skuDetails?.let {
            eventLogger.log(AnalyticsEvent.purchaseStarted(it.sku))
            postEvent(PurchaseEvent.Launch(it))
        }
    }

    /**
     * A null result signals a failed query, which loadData turns into the error state.
     */
    suspend fun querySkuDetailsInapp(): List<SkuDetails>? {
        val skuDetailsParams = SkuDetailsParams
                .newBuilder()
                .setSkusList(ProductCatalog.INSTANCE.allSkus())
                .setType("inapp")
                .build()
        return billingClient.querySkuDetails(skuDetailsParams)
    }

    suspend fun querySkuDetailsSubs(): List<SkuDetails>? {
        val skuDetailsParams = SkuDetailsParams
                .newBuilder()
                .setSkusList(SubscriptionCatalog.INSTANCE.recurringSkus())
                .setType("subs")
                .build()
        return billingClient.querySkuDetails(skuDetailsParams)
    }

    /**
     * Disconnects billing when the view model is cleared, so a new instance has to connect again
     * through connectAndLoad.
     */
    override fun onCleared() {
        super.onCleared()
        billingClient.disconnect()
    }
}
