package com.obnelor.reflog.features.purchases

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.adapter.CompositeAdapter
import com.obnelor.reflog.base.adapter.DelegateAdapters
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AppUpdateTracker
import com.obnelor.reflog.datetime.showSnackbarRes
import com.obnelor.reflog.features.purchases.widgets.AddOnBannerFactory
import com.obnelor.reflog.widgets.dialogs.ProcessingDialog
import com.obnelor.reflog.widgets.toolbar.AppBarOption
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import app.ui.util.AnimationHelpers
import app.ui.util.findView
import app.ui.util.getColorFromAttr
import app.ui.util.resourceText
import app.ui.util.textToString
import app.ui.util.show
import com.xiayihui.tools.R

class PurchasesListFragment: BaseFragment() {

    private var highlightColor = 0

    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var errorView: View

    private lateinit var adapter: CompositeAdapter
    private lateinit var billingClient: BillingClient

    private lateinit var viewModel: BaseViewModel<PurchasesState>

    private lateinit var processingDialog: ProcessingDialog

    private lateinit var subscriptionComponent: SubscriptionsViewHolder

    // sku of the purchase flow in progress, reported to analytics with its result
    private var pendingSku: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.purchase_list_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        highlightColor = requireContext().getColorFromAttr(R.attr.colorSecondary)

        recyclerView = view.findViewById(R.id.inapp_recyclerview)
        progressBar = view.findViewById(R.id.progress_bar)
        errorView = view.findViewById(R.id.error_view)
        subscriptionComponent = SubscriptionsViewHolder(
            requireContext(),
            view.findViewById(R.id.subs_component),
            { viewModel.dispatch(it) },
            { viewModel.dispatch(PurchasesAction.StartPurchase(it)) }
        )

        AppToolbar.setup(this)
        processingDialog = ProcessingDialog()

        adapter = CompositeAdapter(
            listOf(
                DelegateAdapters.create(R.layout.purchase_list_item_layout, AddOnItem::class, { view: View, items: List<Any?>, pos: Int ->
                    bindAddOn(
                        view,
                        items[pos] as AddOnItem
                    )
                }),
                DelegateAdapters.create(R.layout.purchase_list_section_header_layout,
                    SectionHeader::class,
                    { view: View, items: List<Any?>, pos: Int -> (view as TextView).text = (items[pos] as SectionHeader).title.textToString(requireContext()) }),
                AddOnBannerFactory.createBanner { viewModel.dispatch(it) }
            )
        )

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // The billing library requires enablePendingPurchases() before build(). Purchases can
        // therefore arrive pending, which the pending label reflects.
        billingClient = BillingClient.newBuilder(requireActivity())
            .setListener { billingResult, purchases -> onPurchase(billingResult, purchases) }
            .enablePendingPurchases()
            .build()

        viewModel = ViewModelProvider(
            this,
            PurchaseViewModelFactory(PurchaseRepository.Provider.get(billingClient))
        )[PurchaseViewModel::class.java].apply {
            observeState(viewLifecycleOwner) {
                // Only states flagged as changed are rendered, so repeated identical states do not
                // resubmit the list.
                if (it != null && it.diffWithPrev) {
                    renderState(it)
                }
            }
        }
        processingDialog.attach(this, viewModel)

        // The property is copied to a local so the type check can smart-cast it.
        val screen = screen
        val skus = if (screen is PurchasesListPath) {
            screen.skus
        } else {
            null
        }

        // skus is null when the screen was not opened through PurchasesListPath.
        viewModel.dispatch(PurchasesAction.Load(skus))
        // Events other than PurchaseEvent are ignored here.
        addSubscription(viewModel.eventQueue.subscribe {
            if (it is PurchaseEvent) {
                handleEvent(it)
            }
        })
    }

    private fun bindAddOn(view: View, item: AddOnItem) {
        view.findViewById<TextView>(R.id.title).text = item.title.textToString(requireContext())
        view.findViewById<TextView>(R.id.description).text = item.description.textToString(requireContext())
        val buyCta: Button = view.findViewById(R.id.buy_cta)
        buyCta.text = getString(R.string.purchase_item_cta, item.status)
        buyCta.show(!item.purchased)
        buyCta.setOnClickListener { viewModel.dispatch(PurchasesAction.StartPurchase(item.sku)) }
        val featuresLabel: TextView = view.findViewById(R.id.features)
        // Each feature is appended as "✓ feature\n". trim() then removes the newline after the
        // last feature, so the label has no trailing blank line.
        featuresLabel.text = SpannableStringBuilder().apply {
            item.features.forEach { feature ->
                SpannableString("✓ ").let {
                    // "✓ " has length 2, so the span covers index 0 to 1 and colours only the
                    // check mark, not the trailing space.
                    it.setSpan(ForegroundColorSpan(highlightColor), 0, it.length - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    append(it)
                    append(" ")
                }
                append(feature.textToString(featuresLabel.context))
                append("\n")
            }
        }.trim()

        view.findViewById<View>(R.id.bought_info).show(item.purchased)

        // Alpha is used instead of visibility, so the check icon keeps its space in the layout.
        view.findViewById<ImageView>(R.id.check).alpha = if (item.purchased) 1f else 0f

        view.findView(R.id.discount).show(item.discounted)

        // A purchased item never shows the pending label, even if pending is also set.
        view.findView(R.id.payment_pending_label).show((!item.purchased && item.pending))

        val highLightLabel = view.findViewById<TextView>(R.id.highlight_label)

        // The highlight label shows only for items that are neither purchased nor pending. A null
        // or blank highlight hides it.
        if (!item.purchased && !item.pending) {
            val highlightText = item.highlight?.textToString(view.context)
            highLightLabel.show(!highlightText.isNullOrBlank())
            highLightLabel.text = highlightText ?: ""
        } else {
            highLightLabel.show(false)
        }
    }

    private fun buildAddOnItems(state: PurchasesState): List<Any> {
        return mutableListOf<Any>().apply {
            // show the section header only if there are any add-on items
            if (state.addOnItems.isNotEmpty()) {
                add(SectionHeader(resourceText(R.string.generic_addons_title)))
            }

            // Available, unpurchased add-ons are listed before purchased ones. Unavailable add-ons
            // are never listed.
            state.addOnItems.forEach {
                if (!it.purchased && it.available) {
                    add(it)
                }
            }

            state.addOnItems.forEach {
                if (it.purchased && it.available) {
                    add(it)
                }
            }
        }
    }

    private fun buildBundleItems(state: PurchasesState): List<Any> {
        return mutableListOf<Any>().apply {
            val bundle = state.bundle
            if (bundle != null) {
                add(SectionHeader(resourceText(R.string.purchase_bundles_section_header)))
                add(bundle)
            }
        }
    }


    override fun onOptionSelected(option: String, view: View) {
        if (option == MENU_RELOAD) {
            AnimationHelpers.shake(view, 2, 500)
            viewModel.dispatch(PurchasesAction.Reload)
        }
    }

    override fun getMenuItems(): List<AppBarOption> {
        return listOf(AppBarOption.reload())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The billing connection lives until the fragment is destroyed, not just its view.
        billingClient.endConnection()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog is hidden when the view goes away so it does not outlive it.
        processingDialog.hide()
    }

    private fun launchPurchaseFlow(skuDetails: SkuDetails) {
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        // This is set before the flow starts so that onPurchase, which the billing listener calls,
        // can attribute the result to this sku.
        pendingSku = skuDetails.sku

        billingClient.launchBillingFlow(requireActivity(), params)
    }

    private fun onPurchase(billingResult: BillingResult, purchases: List<Purchase>?) {
        // An OK result with a null purchase list is not treated as a success; it falls through to
        // the failure branch.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            pendingSku?.run { Analytics.log(AppUpdateTracker.purchaseCompleted(this)) }
            viewModel.dispatch(PurchasesAction.AcknowledgePurchases(purchases))
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            pendingSku?.run { Analytics.log(AppUpdateTracker.purchaseCancelled(this)) }
            view?.showSnackbarRes(R.string.purchase_cancelled_message_2)
        } else {
            pendingSku?.run { Analytics.log(AppUpdateTracker.purchaseFailed(this)) }
            view?.showSnackbarRes(R.string.purchase_error_message)
        }
        // The sku is cleared after every result, so a later callback is not logged against a
        // purchase that has already been reported.
        pendingSku = null
        viewModel.dispatch(PurchasesAction.Reload)
    }

    private fun handleEvent(event: PurchaseEvent) {
        if (event is PurchaseEvent.Launch) {
            launchPurchaseFlow(event.skuDetails)
        } else if (event is PurchaseEvent.Success) {
            view?.showSnackbarRes(R.string.purchase_success_message_2)
            ResultBus
                .instance()
                .publish("showcase_result_close", AnalyticsParams.of(true))
        }
    }

    private fun renderState(state: PurchasesState) {
        progressBar.show(state.loading)
        errorView.show(state.error)
        // Error takes precedence over loading, so the progress bar stays hidden while the error
        // view shows.
        if (state.error) {
            progressBar.show(false)
        }

        renderInApps(state)
        renderSubscription(state)
    }

    private fun renderInApps(state: PurchasesState) {
        // The list is shown only for in-app products. Other product types leave it hidden and
        // submit nothing.
        if (state.productType != ProductType.INAPP) {
            recyclerView.show(false)
            return
        }

        // The list is hidden while loading or on error but still receives its items.
        recyclerView.show(!state.error && !state.loading)

        val items = mutableListOf<Any>()
        items.addAll(state.headerItems)

        items.addAll(buildBundleItems(state))

        val addOnItems = buildAddOnItems(state)

        // When addOnsFirst is set, add-ons go at index 0, ahead of even the header items.
        // Otherwise they go last. For example, with 1 header item and a bundle (header plus
        // bundle, 2 items), pos is 3.
        val pos = if (state.addOnsFirst) {
            0
        } else {
            items.size
        }

        items.addAll(pos, addOnItems)

        adapter.submitItems(items)
    }

    private fun renderSubscription(state: PurchasesState) {
        subscriptionComponent.bind(state)
    }

    override fun getScreenName(): String {
        return "purchase list"
    }

    override fun getTitle(context: Context): String? {
        return context.getString(R.string.generic_premium)
    }

    companion object {
        private const val MENU_RELOAD = "reload"
    }
}
