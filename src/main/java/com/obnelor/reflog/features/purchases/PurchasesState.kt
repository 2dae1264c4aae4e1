package com.obnelor.reflog.features.purchases

import app.ui.util.UiText
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.events.TransientEvent
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/** The billing connection's status as the purchases screen sees it. */
typealias AsyncResult = BillingState

/**
 * The purchases screen. The fragment reads some values under other names: bundle is the highlight
 * (the add-on pack), headerItems/topItems the banners, entitlements the owned premium cards and
 * subscriptions the plans.
 */
data class PurchasesState(
    val status: AsyncResult = AsyncResult.PREPARING,
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val error: Boolean = false,
    val addOns: Set<AddOn> = setOf(),
    val productType: ProductType = ProductType.SUBS,
    val addOnItems: List<AddOnItem> = listOf(),
    val highlight: AddOnItem? = null,
    val subscriptionItems: List<SubscriptionItem> = listOf(),
    val premiumItems: List<PremiumItem> = listOf(),
    val unassignedOrderCount: Int? = null,
    val banners: List<BannerItem> = listOf(),
    val addOnsFirst: Boolean = false,
    val diffWithPrev: Boolean = true
) {
    fun isLoaded(): Boolean = status == AsyncResult.READY && !loading && !error

    val isLoading: Boolean get() = loading
    val hasError: Boolean get() = error
    val bundle: AddOnItem? get() = highlight
    val headerItems: List<BannerItem> get() = banners
    val topItems: List<BannerItem> get() = banners
    val entitlements: List<PremiumItem> get() = premiumItems
    val subscriptions: List<SubscriptionItem> get() = subscriptionItems
}

fun loadingState(state: PurchasesState): PurchasesState =
    state.copy(loading = true, refreshing = true, error = false)

/**
 * The purchases screen's actions. The fragment's first names (Init, PurchaseSku, Purchased,
 * Clear) are these: Load, StartPurchase, AcknowledgePurchases, Reload.
 */
sealed class PurchasesAction : Action {
    data class Load(val addOns: List<AddOn>?) : PurchasesAction()
    data class StartPurchase(val sku: String) : PurchasesAction()
    data class AcknowledgePurchases(val purchases: List<Purchase>) : PurchasesAction()
    object Reload : PurchasesAction()
    object AssignOrders : PurchasesAction()
    data class OpenLink(val url: String) : PurchasesAction()
}

sealed class PurchaseEvent : TransientEvent {
    data class Launch(val skuDetails: SkuDetails) : PurchaseEvent()
    object Success : PurchaseEvent()
}

/**
 * An add-on (or the add-on pack) in the pay-once list. price is in micros; status is the price
 * text shown on the buy button, empty once owned.
 */
data class AddOnItem(
    val sku: String,
    val title: UiText,
    val description: UiText,
    val status: String,
    val price: Long,
    val isOwned: Boolean,
    val isSubscription: Boolean = false,
    val showcase: List<UiText> = listOf(),
    val isSelected: Boolean = true,
    val showIncludedFeatures: Boolean = false,
    val discount: UiText? = null,
    val pending: Boolean = false
) {
    val purchased: Boolean get() = isOwned
    /** Held through a running purchase of its sku, though not (yet) owned. */
    val used: Boolean get() = isSubscription
    val available: Boolean get() = isSelected
    val features: List<UiText> get() = showcase
    val discounted: Boolean get() = discount != null
    val highlight: UiText? get() = discount
}

data class SectionHeader(val title: UiText)

/** A plan: sub_monthly, sub_yearly or sub_lifetime. price is the store's price text. */
data class SubscriptionItem(
    val sku: String,
    val title: UiText,
    val price: String,
    val priceMicros: Long,
    val priceCurrencyCode: String,
    val period: String,
    val trialDays: Int,
    val isLifetime: Boolean
)

/** An owned plan or pack, or the account's entitlement. */
data class PremiumItem(val period: UiText, val price: UiText)

/** A banner row; iconRes 0 means no icon; the CTA shows only with a text and an action. */
data class AddOnBanner(
    val title: UiText,
    val content: UiText,
    val iconRes: Int,
    val ctaText: UiText? = null,
    val action: Action? = null
)

typealias BannerItem = AddOnBanner
typealias InfoItem = AddOnBanner
