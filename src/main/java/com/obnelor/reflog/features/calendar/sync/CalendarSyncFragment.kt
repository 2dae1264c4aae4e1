/*
 * Drives a screen that connects the device's calendars: it checks and requests calendar read
 * permission, passes user actions to CalendarSyncViewModel and redraws itself from the state that
 * view model sends back. onCreate builds the access-guard helpers, and onViewCreated wires the
 * toolbar, the list and the view model, then dispatches Load. onResume reports permission and
 * add-on access through UpdateStatus. The connect path runs from the empty page's button to the
 * info sheet, then onInfoConfirmed, the feature guard, requestCalendarAccess and either the
 * permission dialog or RequestSync. renderState picks the empty page and its button, and
 * renderAccounts builds a list that mixes group names and accounts.
 */
package com.obnelor.reflog.features.calendar.sync

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent2
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.adapters.CompositeAdapter
import com.obnelor.reflog.base.adapters.adapterDelegate
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.permission.PermissionHelper
import com.obnelor.reflog.trial.FreeTrialManager
import com.obnelor.reflog.features.calendar.sync.importinfo.CalendarImportInfoSheet
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.purchases.FreemiumMessageHelper
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaMessageComponent
import com.obnelor.reflog.datetime.SnackbarAction
import com.obnelor.reflog.utils.openPermissionSettings
import com.obnelor.reflog.utils.showSnackbarRes
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.EmptyPageView
import com.obnelor.reflog.widgets.ViewStubHolder
import com.obnelor.reflog.widgets.dialogs.DialogStyle
import com.obnelor.reflog.widgets.dialogs.showAlert
import com.obnelor.reflog.widgets.toolbar.AppBarOption
import com.obnelor.reflog.widgets.toolbar.AppToolBarContent
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R
import app.ui.util.ViewBatch
import app.ui.util.bounce
import app.ui.util.emptyAsNull
import app.ui.util.fade
import app.ui.util.isLandscape
import app.ui.util.literalText
import app.ui.util.parseColor
import app.ui.util.resourceText
import app.ui.util.show
import app.ui.util.setTintColor

class CalendarSyncFragment : BaseFragment() {
    override fun getScreenName(): String = "calendar sync"

    override fun getTitle(context: Context): String {
        return context.getString(R.string.calendar_sync_screen_name)
    }

    /**
     * The same permission string is used for the check in hasPermission and for the request, so
     * the two cannot drift apart.
     */
    private val calendarPermission = Manifest.permission.READ_CALENDAR
    private lateinit var root: ViewGroup
    private lateinit var permissionHelper: PermissionHelper
    private lateinit var itemsGrouper: ViewBatch
    private lateinit var featureGuard: FeatureGuard
    private lateinit var freemiumMessageHelper: FreemiumMessageHelper
    private lateinit var freeQuotaMessageComponent: ViewStubHolder<FreeQuotaMessageComponent>
    private lateinit var freeTrialComponent: FreeTrialManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CompositeAdapter
    private lateinit var emptyPage: EmptyPageView
    private lateinit var toolbarHelper: AppToolbar
    private lateinit var viewModel: CalendarSyncViewModel
    private lateinit var disconnectCta: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureGuard = FeatureGuard.get(requireContext())
        freeTrialComponent = FreeTrialManager(requireContext())
        permissionHelper = PermissionHelper(this)
        // The message helper takes featureGuard and freeTrialComponent, so both must be assigned
        // on the lines above first.
        freemiumMessageHelper = FreemiumMessageHelper(featureGuard, freeTrialComponent, AddOnPrompt.CALENDAR)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cast requires the layout's root to be a ViewGroup; onViewCreated casts it again to
        // keep it as root.
        return inflater.inflate(R.layout.calendar_sync_screen_layout, container, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // root is kept as the anchor for the permission-denied snackbar and for the separator
        // lookups below.
        root = view as ViewGroup
        freeQuotaMessageComponent = ViewStubHolder(root, R.id.free_quota_stub, R.id.free_quota)
        // The toolbar reports taps by key. "info" comes from option1, set below, and "reload"
        // comes from option2, which renderAccounts adds only while accounts exist. viewModel is
        // assigned later in this method, which is still before any tap can arrive.
        toolbarHelper = AppToolbar(view.findViewById(R.id.toolbar)) { action, view ->
            when(action) {
                "info" -> {
                    openInfoSheet(false)
                }
                "reload" -> {
                    view.bounce(2, 500L)
                    viewModel.dispatch(CalendarSyncAction.Reload)
                }
            }
        }

        // The back arrow navigates only when isPopEnabled() allows it.
        toolbarHelper.setup {
            if (isPopEnabled()) {
                screen?.goBack()
            }
        }

        // Only the info option is set here; the reload slot stays empty until accounts are
        // rendered.
        toolbarHelper.set(AppToolBarContent(
            menuTitle = literalText(getTitle(requireContext())),
            option1 = AppBarOption.info()
        ))

        emptyPage = view.findViewById(R.id.empty_page)
        emptyPage.setTextGravity(Gravity.START)

        // mapNotNull drops any id that this layout lacks, so the batch holds only the views that
        // were found.
        val separators = listOf(
            R.id.calendar_account_header,
            R.id.calendar_account_subheader,
            R.id.header_container,
            R.id.quota_divider,
            R.id.stop_sync
        ).mapNotNull { root.findViewById<View>(it) }

        // These headers, dividers and the disconnect button are shown and hidden as one group in
        // renderAccounts.
        itemsGrouper = ViewBatch(separators)

        recyclerView = view.findViewById(R.id.recyclerview)
        // Two delegates chosen by item class: CalendarAccount rows bind through bindAccount, and
        // String items bind through bindCalendarName as group headers.
        adapter = CompositeAdapter(
            adapterDelegate(R.layout.calendar_sync_account_item, CalendarAccount::class) { view, items, position ->
                val account = (items[position] as CalendarAccount)
                bindAccount(view, account)
            },
            adapterDelegate(R.layout.calendar_sync_account_header_item, String::class) { view, items, position ->
                bindCalendarName(view, (items[position] as String))
            }
        )

        // In landscape a two-column grid is used, where an account takes one span and anything
        // else takes both. For example, [header, A, B, C] lays out as header on its own row, then
        // A and B side by side, then C.
        recyclerView.layoutManager = if (isLandscape(requireContext())) {
            GridLayoutManager(requireContext(), 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // The lookup reads the fragment's adapter field, which is already assigned
                        // before the list lays out.
                        return when (adapter.getItem(position)) {
                            is CalendarAccount -> 1
                            else -> 2
                        }
                    }
                }
            }
        } else {
            LinearLayoutManager(requireContext())
        }

        recyclerView.adapter = adapter

        disconnectCta = view.findViewById(R.id.stop_sync)
        disconnectCta.setOnClickListener {
            confirmDisconnect()
        }

        // Scoped to this fragment through the factory, so the same view model is returned when the
        // view is created again.
        viewModel = ViewModelProvider(this, CalendarSyncViewModelFactory()).get(CalendarSyncViewModel::class.java)
        viewModel.observeState(viewLifecycleOwner) {
            // Null states and states whose isUpdated() is false are skipped without redrawing.
            if (it != null && it.isUpdated()) {
                renderState(it)
            }
        }

        // Load is dispatched every time the view is created, not only on the first creation.
        viewModel.dispatch(CalendarSyncAction.Load)
        // One-off events such as the refresh notice arrive in processEvents rather than through
        // the observed state.
        addSubscription(viewModel.subscribe(this::processEvents))
    }

    override fun onResume() {
        super.onResume()
        // Permission is read again on each resume, so a grant made in system settings (reached
        // from the denial snackbar) reaches the view model. Permission, access and the locked flag
        // are sent together once checkAccess calls back.
        featureGuard.checkAccess(AddOnPrompt.CALENDAR) { allowed ->
            val locked = featureGuard.isLocked(AddOnPrompt.CALENDAR)
            viewModel.dispatch(CalendarSyncAction.UpdateStatus(hasPermission(), allowed, locked))
        }
        freemiumMessageHelper.refresh()
        renderFreemiumMessage()
    }

    private fun bindCalendarName(view: View, name: String) {
        view.findViewById<TextView>(R.id.calendar_name).text = name
    }

    private fun bindAccount(view: View, account: CalendarAccount) {
        // The CheckBox toggles itself before its click listener runs, so isChecked already holds
        // the new value that is sent.
        val accountChip = view.findViewById<CheckBox>(R.id.display_name)
        accountChip.text = account.displayName()
        accountChip.isChecked = account.isSelected()
        // The listener is replaced on each bind, so a recycled row dispatches the id of the
        // account it currently shows.
        accountChip.setOnClickListener {
            viewModel.dispatch(CalendarSyncAction.AccountToggled(account.id(), accountChip.isChecked))
        }

        val calendarColor = view.findViewById<ImageView>(R.id.calendar_color)
        // A null or empty color string hides the swatch; otherwise the parsed color tints it.
        val color = account.color()?.emptyAsNull()?.let { parseColor(it) }

        if (color != null) {
            calendarColor.show(true)
            calendarColor.setTintColor(color)
        } else {
            calendarColor.show(false)
        }
    }

    private fun hasPermission() = permissionHelper.hasPermission(calendarPermission)

    private fun requestCalendarAccess() {
        // If the permission is already held, the sync is requested at once and no dialog is shown.
        if (hasPermission()) {
            viewModel.dispatch(CalendarSyncAction.RequestSync)
        } else {
            // 19 is the request code checked in onRequestPermissionsResult
            permissionHelper.requestPermission(calendarPermission, 19)
        }
    }

    private fun confirmDisconnect() {
        // Disconnect is dispatched only from the dialog's confirm callback.
        requireContext().showAlert(DialogStyle.DisconnectCalendar) {
            viewModel.dispatch(CalendarSyncAction.Disconnect)
        }
    }

    private fun onInfoConfirmed() {
        // Both onAllow and onSkipContinue lead to requestCalendarAccess. Reaching the limit opens
        // the purchase screen for the calendar add-on instead.
        featureGuard.guard(
            view,
            AddOnPrompt.CALENDAR,
            onAllow = this::requestCalendarAccess,
            onLimitReached = { screen?.pushTo(PurchaseRouter.createScreen(AddOnPrompt.CALENDAR)) },
            onSkipContinue = this::requestCalendarAccess
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The spread copies permissions into an Array<String> for isGranted. On a grant the sync
        // is requested, just as requestCalendarAccess does when permission is already held.
        if (permissionHelper.isGranted(requestCode, arrayOf(*permissions), grantResults)) {
            Analytics.log(AnalyticsEvent2.AppUpdateTracker.calendarPermissionGranted())
            viewModel.dispatch(CalendarSyncAction.RequestSync)
        } else {
            Analytics.log(AnalyticsEvent2.AppUpdateTracker.calendarPermissionDenied())
            // The snackbar's Settings action opens the permission settings, where the user can
            // grant access by hand.
            root.showSnackbarRes(R.string.generic_permission_unavailble_toast_message, 0, SnackbarAction(label = resourceText(R.string.menu_settings), onTap = {
                requireContext().openPermissionSettings()
            }))
        }
    }

    /**
     * Only RefreshedEvent shows a message; the explicit Unit keeps both branches of this
     * expression typed as Unit.
     */
    private fun processEvents(event: TransientEvent) = when(event) {
        is CalendarSyncEvent.RefreshedEvent -> {
            view?.showSnackbarRes(R.string.calendar_sync_refresh_message)
            Unit
        }
        else -> Unit
    }

    private fun renderState(state: CalendarSyncState) {
        val emptyPageInfo = when(state.status()) {
            // Missing permission and a stopped sync share one page whose button leads to the info
            // sheet.
            SyncStatus.MISSING_PERMISSION, SyncStatus.SYNC_STOPPED -> {
                EmptyPageInfo(
                    title = resourceText(R.string.calendar_import_info_title),
                    info = resourceText(R.string.calendar_import_info_content),
                    iconId = R.drawable.ic_undraw_events_2p66,
                    cta = resourceText(R.string.onboard_get_started_cta)
                )
            }

            SyncStatus.FREE_TRIAL_EXPIRED -> {
                EmptyPageInfo(
                    title = resourceText(R.string.feature_guard_dialog_free_trial_ended),
                    info = resourceText(R.string.calendar_free_trial_expired_info),
                    iconId = R.drawable.ic_undraw_unlock_24mb,
                    cta = resourceText(R.string.feature_guard_dialog_positive_cta)
                )

            }

            SyncStatus.SYNC_STARTED -> {
                // Only a non-null empty list shows "not found"; null accounts under SYNC_STARTED
                // show no empty page.
                if (state.accounts()?.isEmpty() == true) {
                    EmptyPageInfo(
                        title = resourceText(R.string.calendar_account_not_found),
                        info = resourceText(R.string.calendar_account_not_found_info),
                        iconId = R.drawable.ic_undraw_empty_xct9,
                        cta = resourceText(R.string.generic_disconnect_cta)
                    )
                } else {
                    null
                }
            }

            SyncStatus.NONE -> null
        }

        // bind receives null when the account list should show instead of an empty page.
        emptyPage.bind(emptyPageInfo)
        // The button action follows the same cases as the page chosen above: purchase when the
        // trial has expired, disconnect when the sync started with no accounts, otherwise the info
        // sheet opened with true.
        if (state.status() == SyncStatus.FREE_TRIAL_EXPIRED) {
            emptyPage.setOnCtaClick {
                screen?.pushTo(PurchaseRouter.createScreen(AddOnPrompt.CALENDAR))
            }
        } else if (state.status() == SyncStatus.SYNC_STARTED && state.accounts()?.isEmpty() == true) {
            emptyPage.setOnCtaClick {
                confirmDisconnect()
            }
        } else {
            emptyPage.setOnCtaClick {
                openInfoSheet(true)
            }
        }

        renderAccounts(state)
        renderFreemiumMessage()
    }

    private fun renderAccounts(state: CalendarSyncState) {
        // Null accounts are treated as an empty list, which fades the list out.
        val accounts = state.accounts() ?: emptyList()
        recyclerView.fade(accounts.isNotEmpty(), 600L)

        // Groups are sorted by name, and accounts within each group by display name. For example,
        // Work/B, Home/C, Work/A becomes ["Home", C, "Work", A, B].
        val accountGroups = accounts.groupBy { it.groupName() }
        val items = mutableListOf<Any>()
        for (groupName in accountGroups.keys.sortedWith(CalendarGroupNameComparator())) {
            val itemsInGroup = accountGroups[groupName]
            // Each key comes from the map's own keys, so the lookup finds a list; the null check
            // is there for the nullable return type.
            if (itemsInGroup != null) {
                items.add(groupName)
                items.addAll(itemsInGroup.sortedWith(CalendarAccountNameComparator()))
            }
        }

        adapter.setItems(items)
        // Separators and the reload option appear only while at least one account exists.
        itemsGrouper.setVisible(accounts.isNotEmpty())
        toolbarHelper.setOption2(if (accounts.isNotEmpty()) {
            AppBarOption.reload()
        } else {
            null
        })
    }

    private fun renderFreemiumMessage() {
        freemiumMessageHelper.showMessage(this, freeQuotaMessageComponent)
    }

    private fun openInfoSheet(installSupported: Boolean) {
        // Confirming the sheet calls onInfoConfirmed. The toolbar opens it with false, and the
        // empty page's button opens it with true.
        CalendarImportInfoSheet(requireContext(), this::onInfoConfirmed).showImportInfo(installSupported)
    }

    /**
     * The comparator is generic but casts each item to CalendarAccount, so it works only on
     * account lists; compareValues places null names first.
     */
    private class CalendarAccountNameComparator<T> : Comparator<T> {
        override fun compare(p0: T, p1: T): Int {
            return compareValues((p0 as CalendarAccount).displayName(), (p1 as CalendarAccount).displayName())
        }
    }

    private class CalendarGroupNameComparator<T> : Comparator<T> {
        override fun compare(p0: T, p1: T): Int {
            // String.compareTo is case-sensitive, so "Zed" sorts before "apple".
            return compareValues(p0 as String, p1 as String)
        }
    }
}
