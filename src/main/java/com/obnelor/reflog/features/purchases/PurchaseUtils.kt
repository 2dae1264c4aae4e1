package com.obnelor.reflog.features.purchases

import android.content.Context
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.xiayihui.tools.R

/** The purchase's product; billing 4 lists skus, one per purchase for these products. */
val Purchase.sku: String
    get() = skus.firstOrNull() ?: ""

object PurchaseUtils {

    fun isActivePurchase(purchase: Purchase): Boolean =
        purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    fun isPending(purchase: Purchase): Boolean =
        purchase.purchaseState == Purchase.PurchaseState.PENDING

    fun isRenewing(purchase: Purchase): Boolean = purchase.isAutoRenewing

    /** The store appends " (App name)" to product titles; that part is dropped. */
    fun displayName(details: SkuDetails): String =
        details.title.replace(Regex("\\s*\\([^)]*\\)\\s*$"), "")

    fun priceSuffix(details: SkuDetails): String = details.price

    fun isFreeTrial(item: SubscriptionItem): Boolean = item.trialDays > 0

    /** The yearly plan also shows its price per month; other plans show their period. */
    fun subscriptionPrice(item: SubscriptionItem, context: Context): String {
        return when {
            item.isLifetime -> context.getString(R.string.subs_lifetime_info)
            item.period == "P1Y" -> {
                val perMonth = item.priceMicros / 12 / 1_000_000.0
                "%.2f %s / %s".format(perMonth, item.priceCurrencyCode, context.getString(R.string.subs_monthly_info))
            }
            else -> item.price
        }
    }

    /** "P7D" -> 7, "P1W" -> 7, "P1M" -> 30; blank -> 0. */
    fun periodDays(period: String?): Int {
        val match = Regex("P(\\d+)([DWMY])").matchEntire(period ?: "") ?: return 0
        val n = match.groupValues[1].toInt()
        return when (match.groupValues[2]) {
            "D" -> n
            "W" -> n * 7
            "M" -> n * 30
            else -> n * 365
        }
    }
}
