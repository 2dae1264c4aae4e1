/*
 * Turns Play Billing product details, store purchases and server-assigned purchases into the
 * AddOnItem rows shown on the purchases screen. buildItems indexes the three inputs by SKU and
 * lets buildItem match each AddOn's keys against those maps. buildBundleItem builds an extra
 * bundle offer and gives it a discount label computed against the already built add-on items, so
 * it needs the output of buildItems. All prices stay in micros, as they come from SkuDetails.
 */
package com.obnelor.reflog.features.purchases

import app.ui.util.UiText
import app.ui.util.literalText
import app.ui.util.resourceText
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.networking.model.orders.AssignedPurchase
import com.obnelor.reflog.datetime.logDebug
import com.xiayihui.tools.R

object PurchaseItemsBuilder {
    // Saving of the given item compared to buying the not yet owned items one by one.
    private fun discountLabel(invididual: AddOnItem, items: List<AddOnItem>): UiText? {
        if (invididual.isOwned) {
            return null
        }

        // Owned items count as zero, so the saving is measured only against what is still left to
        // buy.
        val totalPrice = items.map { if (it.isOwned) { 0L } else it.price }.sum()
        // Returns null when everything is owned, which also avoids dividing by zero below.
        if (totalPrice == 0L) {
            return null
        }

        // Example: unowned items totalling 30,000,000 micros and a bundle at 20,000,000 give 10/30
        // × 100 = 33.3, truncated to 33, shown as "33%".
        val percent = (((totalPrice - invididual.price).toDouble() / totalPrice) * 100).toInt()
        // Savings under ten percent, and negative ones where the bundle costs more, get no label.
        if (percent < 10) {
            return null
        }

        return literalText(ReflogApp.getInstance().getString(R.string.purchase_discount_value, "$percent%"))
    }

    private fun buildItem(addOn: AddOn,
                          productMap: Map<String, SkuDetails>,
                          purchasesMap: Map<String, Purchase>,
                          assignedPurchasesMap: Map<String, AssignedPurchase>,
                          isSelected: Boolean): AddOnItem? {

        // Keys without matching SkuDetails are dropped, and the cheapest remaining product is the
        // one offered.
        val relatedProducts = addOn.keys.mapNotNull { productMap[it] }
        val productsSorted = relatedProducts.sortedBy { it.priceAmountMicros }
        val relatedPurchases = addOn.keys.mapNotNull { purchasesMap[it] }
        val relatedAssignedPurchases = addOn.keys.mapNotNull { assignedPurchasesMap[it] }

        val isPurchaseOwned = relatedPurchases.any { PurchaseUtils.isActivePurchase(it) }
        // Either an active store purchase or a server-side assignment for any of the keys makes
        // the add-on owned.
        val isOwned = isPurchaseOwned || relatedAssignedPurchases.any { it.isPurchased }

        logDebug { "related items: $productsSorted" }
        // An add-on with no known product is skipped even when it is owned.
        val product = productsSorted.firstOrNull() ?: return null

        if (isOwned) {
            // Owned rows carry an empty sku and status, and their title comes from the AddOn
            // resource, not the store name.
            return AddOnItem(
                    sku = "",
                    title = resourceText(addOn.titleRes),
                    description = literalText(product.description),
                    status = "",
                    price = product.priceAmountMicros,
                    isOwned = true,
                    showcase = addOn.items,
                    isSelected = isSelected
            )
        }

        return AddOnItem(
                sku = product.sku,
                title = literalText(PurchaseUtils.displayName(product)),
                description = literalText(product.description),
                status = PurchaseUtils.priceSuffix(product),
                price = product.priceAmountMicros,
                isOwned = false,
                isSubscription = relatedPurchases.any { (it.sku == product.sku) && PurchaseUtils.isRenewing(it) },
                showcase = addOn.items,
                isSelected = isSelected
        )
    }

    /**
     * Rows follow AddOn declaration order, and the addOns set only marks which rows are selected.
     * With duplicate SKUs in an input list, toMap keeps the last entry.
     */
    fun buildItems(addOns: Set<AddOn>,
                   details: List<SkuDetails>,
                   purchases: List<Purchase>,
                   assignedPurchases: List<AssignedPurchase>): List<AddOnItem> {

        val productMap = details.map { it.sku to it }.toMap()
        val purchasesMap = purchases.map { it.sku to it }.toMap()
        val assignedPurchasesMap = assignedPurchases.map { it.sku to it }.toMap()

        val result = mutableListOf<AddOnItem>()
        AddOn.values().forEach {
            val item = buildItem(it, productMap, purchasesMap, assignedPurchasesMap, addOns.contains(it))
            if (item != null) {
                result.add(item)
            }
        }

        return result
    }

    /**
     * Bundle and purchase matching uses the fixed "addon_pack_all" SKU.
     */
    fun buildBundleItem(skuDetails: List<SkuDetails>, purchases: List<Purchase>, items: List<AddOnItem>): AddOnItem? {
        val bundle = skuDetails.find { it.sku == "addon_pack_all" }
        val hasExistingAddOns = purchases
                .any { it.sku == "addon_pack_all" && PurchaseUtils.isActivePurchase(it) }


        // Counts active purchases of any SKU, not only add-ons.
        val activeAddOns = purchases.count { PurchaseUtils.isActivePurchase(it) }

        // Example: with two active purchases of any kind, no bundle is offered even if its details
        // are present.
        return if ((bundle == null) || hasExistingAddOns || activeAddOns > 1) {
            null
        } else {
            AddOnItem(
                    sku = bundle.sku,
                    title = literalText(PurchaseUtils.displayName(bundle)),
                    description = literalText(bundle.description),
                    status = PurchaseUtils.priceSuffix(bundle),
                    price = bundle.priceAmountMicros,
                    isOwned = false,
                    isSubscription = purchases.any { (it.sku == "addon_pack_all") && PurchaseUtils.isRenewing(it) },
                    showIncludedFeatures = true,
                    showcase = IncludedFeaturesKt.includedFeatures()
            )
        }.let {
            // The discount is attached after the item exists because discountLabel needs the
            // bundle's own price.
            it?.copy(discount = discountLabel(it, items))
        }
    }
}
