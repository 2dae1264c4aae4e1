/*
 * Drives the subscription part of the purchases screen: a list of plans or entitlements, a
 * selectable plan and a bottom bar with a purchase button and plan terms. bind stores the latest
 * PurchasesState, fills the CompositeAdapter and picks a default plan once. Tapping a plan row
 * updates the shared selectedSku and calls updateInfo, which redraws the list and rewrites the
 * info texts. The button starts a purchase for whatever selectedSku holds at that moment, and
 * updateInfo does nothing until bind has stored a state.
 */
package com.obnelor.reflog.features.purchases

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.resolveAttrColor
import app.ui.util.resourceText
import app.ui.util.show
import app.ui.util.textToString
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.adapters.CompositeAdapter
import com.obnelor.reflog.base.adapters.layout
import com.obnelor.reflog.trial.FreeTrialManager
import com.obnelor.reflog.features.purchases.widgets.AddOnBannerFactory
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaContent
import com.xiayihui.tools.R

class SubscriptionsViewHolder(private val context: Context,
                              view: ViewGroup,
                              dispatch: (Action) -> Unit,
                              private val startPurchase: (String) -> Unit) {
    private val recyclerView: RecyclerView = view.findViewById(R.id.subs_recyclerview)
    private val container: ViewGroup = view
    private val trialManager = FreeTrialManager(context)

    private val bottomComponent = view.findViewById<View>(R.id.sub_bottom_component)
    private val ctaButton = view.findViewById<Button>(R.id.sub_cta)
    private val infoText = view.findViewById<TextView>(R.id.sub_info)
    private val infoSecondary = view.findViewById<TextView>(R.id.sub_info2)
    private val infoTertiary = view.findViewById<TextView>(R.id.sub_info3)

    /**
     * Survives later bind calls. Only the default logic in bind and row taps change it.
     */
    private var selectedSku: String? = null
    /**
     * Latest state from bind, read by updateInfo when a row is tapped.
     */
    private var state: PurchasesState? = null

    /**
     * Each row type is bound by the layout registered for its class.
     */
    private val adapter = CompositeAdapter(
        layout(R.layout.purchase_subscription_list_item_layout, SubscriptionItem::class) { itemView, items, position ->
            bindSubscription(itemView, items[position] as SubscriptionItem)
        },
        layout(R.layout.purchase_subscription_list_entitlement_item_layout, PremiumItem::class) { itemView, items, position ->
            bindPremium(itemView, items[position] as PremiumItem)
        },
        AddOnBannerFactory.createBanner(dispatch)
    )

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        ctaButton.setOnClickListener {
            // A tap with no selected plan does nothing.
            val sku = selectedSku
            if (sku != null) {
                startPurchase(sku)
            }
        }
    }

    private fun bindPremium(view: View, item: PremiumItem) {
        view.findViewById<TextView>(R.id.sub_period).text = item.period.textToString(context)
        view.findViewById<TextView>(R.id.final_price).text = item.price.textToString(context)
    }

    private fun bindSubscription(view: View, data: SubscriptionItem) {
        view.findViewById<TextView>(R.id.title).text = data.title.textToString(context)
        view.findViewById<TextView>(R.id.final_price).text = data.price
        view.findViewById<TextView>(R.id.sub_price).text = PurchaseUtils.subscriptionPrice(data, context)

        val accent = view.findViewById<View>(R.id.highlight_view)

        // Only the selected plan's row shows the highlight.
        accent.show(selectedSku == data.sku)

        val buyCta = view.findViewById<Button>(R.id.buy_cta)
        buyCta.text = data.price
        // The per-row buy button is always hidden. Purchases go through the bottom button instead.
        buyCta.show(false)

        buyCta.setOnClickListener {
            startPurchase(data.sku)
        }

        val statusInfo = view.findViewById<TextView>(R.id.status_info)
        val isFreeTrial = PurchaseUtils.isFreeTrial(data)

        statusInfo.apply {
            if (isFreeTrial) {
                text = context.getString(R.string.subs_free_trial, data.trialDays)
                setTextColor(resolveAttrColor(R.attr.colorSecondary))
                show(true)
            } else {
                show(false)
            }
        }

        view.setOnClickListener {
            selectedSku = data.sku
            updateInfo()
        }
    }

    private fun updateInfo() {
        // Nothing happens before the first bind, or when the selected SKU is not among the current
        // subscriptions.
        val s = state ?: return

        val selected = s.subscriptions.find { selectedSku == it.sku } ?: return

        // Runs after selectedSku changes, so rows bind again with the new highlight.
        adapter.refresh()

        if (selected.isLifetime) {
            infoText.setText(R.string.subs_lifetime_info)
            infoTertiary.text = ""
        } else {
            // Only the monthly and yearly SKUs have plan text. Any other non-lifetime SKU gets an
            // empty plan, leaving the cancel sentence after a leading space.
            val plan = when(selected.sku) {
                "sub_monthly" -> {
                    context.getString(R.string.subs_monthly_info)
                }
                "sub_yearly" -> {
                    context.getString(R.string.subs_yearly_info)
                }
                else -> ""
            }

            infoText.text = "$plan ${context.getString(R.string.subs_recurring_cancel_anytime)}"
            infoTertiary.setText(R.string.subs_terms_info_2)
        }
        infoSecondary.setText(R.string.subs_terms_info)

        // The bottom bar is only for users without entitlements who have a plan selected.
        bottomComponent.show(s.entitlements.isEmpty() && !selectedSku.isNullOrBlank())
    }

    fun bind(state: PurchasesState) {
        // Stored before the type check, so a later updateInfo sees this state even when the panel
        // is hidden.
        this.state = state
        if (state.productType != ProductType.SUBS) {
            container.show(false)
            return
        }

        // Stays hidden while loading or after an error, although the list below is still filled.
        container.show(!state.isLoading && !state.hasError)

        val items = mutableListOf<Any>()
        items.addAll(state.topItems)

        if (state.entitlements.isEmpty()) {
            // The trial notice row appears only for users without entitlements. A null day count
            // is shown as 0.
            if (trialManager.isTrialActive()) {
                val description = FreeQuotaContent.freeTrialContent(context, trialManager.daysRemaining() ?: 0)
                items.add(InfoItem(
                        description.message,
                        resourceText(R.string.free_trial_cancellation_info),
                        0
                ))
            }

            items.addAll(state.subscriptions)
        } else {
            // Users with entitlements see those rows instead of the plans.
            items.addAll(state.entitlements)
        }

        adapter.setItems(items)

        // Default to the yearly plan, otherwise the first plan that is not a lifetime one.
        if (selectedSku == null) {
            // Example: plans [lifetime, sub_monthly] select sub_monthly. If all plans are
            // lifetime, no plan is selected and the bottom bar stays hidden.
            selectedSku = if (state.subscriptions.any { it.sku == "sub_yearly" }) {
                "sub_yearly"
            } else {
                state.subscriptions.find { !it.isLifetime }?.sku
            }
        }

        // Set here as well because updateInfo returns early when the selected SKU is not found,
        // which would leave the bar's visibility unchanged.
        bottomComponent.show(state.entitlements.isEmpty() && !selectedSku.isNullOrBlank())
        updateInfo()
    }
}
