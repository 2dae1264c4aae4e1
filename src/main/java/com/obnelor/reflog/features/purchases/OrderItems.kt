package com.obnelor.reflog.features.purchases

import app.ui.util.literalText
import app.ui.util.resourceText
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.obnelor.reflog.core.networking.model.orders.AssignedOrderResponse
import com.xiayihui.tools.R

/** The plan rows of the purchases screen: the plans on sale, and what is already owned. */
object OrderItems {

    private val premiumSkus = listOf("sub_lifetime", "sub_yearly", "sub_monthly", "addon_pack_all")

    /**
     * One card per owned plan or pack: active purchases on this device first, then those assigned
     * to the account on the server.
     */
    fun buildPremiumItems(inappDetails: List<SkuDetails>,
                          inappPurchases: List<Purchase>,
                          assignedOrderResponse: AssignedOrderResponse?): List<PremiumItem> {
        val details = inappDetails.associateBy { it.sku }
        val owned = linkedSetOf<String>()
        inappPurchases.filter { PurchaseUtils.isActivePurchase(it) && it.sku in premiumSkus }.forEach { owned.add(it.sku) }
        assignedOrderResponse?.subs?.filter { it.entitled != 0 && it.sku in premiumSkus }?.forEach { owned.add(it.sku) }
        assignedOrderResponse?.purchases?.filter { it.isPurchased && it.sku in premiumSkus }?.forEach { owned.add(it.sku) }

        return owned.map { sku ->
            val detail = details[sku]
            PremiumItem(
                period = detail?.let { literalText(PurchaseUtils.displayName(it)) } ?: resourceText(R.string.generic_premium),
                price = literalText(detail?.price ?: "")
            )
        }
    }

    /** The plans on sale, in the catalog's order; those the store did not describe are left out. */
    fun buildSubscriptionItems(details: List<SkuDetails>): List<SubscriptionItem> {
        val bySku = details.associateBy { it.sku }
        return SubscriptionCatalog.INSTANCE.allSubscriptionSkus().mapNotNull { sku ->
            bySku[sku]?.let {
                SubscriptionItem(
                    sku = sku,
                    title = literalText(PurchaseUtils.displayName(it)),
                    price = it.price,
                    priceMicros = it.priceAmountMicros,
                    priceCurrencyCode = it.priceCurrencyCode,
                    period = it.subscriptionPeriod ?: "",
                    trialDays = PurchaseUtils.periodDays(it.freeTrialPeriod),
                    isLifetime = sku == "sub_lifetime"
                )
            }
        }
    }
}
