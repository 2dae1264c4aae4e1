package com.obnelor.reflog.features.reminders.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.literalText
import app.ui.util.resourceText
import app.ui.util.show
import com.obnelor.reflog.analytics.Analytics2
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.isBatteryOptimized
import com.obnelor.reflog.datetime.openNotificationSettings
import com.obnelor.reflog.datetime.showSnackbarRes
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.purchases.FreemiumMessageHelper
import com.obnelor.reflog.features.purchases.PurchaseRouteStarter
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaContent
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.reminders.details.ReminderDetailPath
import com.obnelor.reflog.notifications.NotificationChannelManager
import com.obnelor.reflog.trial.FreeTrialManager
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.EmptyPageView
import com.obnelor.reflog.widgets.LazyViewContainer
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R

/**
 * Lists reminders. While the "reminders" notification channel is blocked, it hides the list and
 * add button and shows a settings prompt instead.
 */
class ReminderListFragment: BaseFragment() {
    private var isBatteryOptimized = false
    private var isNotificationBlocked: Boolean = false
    private lateinit var viewModel: BaseViewModel<ReminderListState>
    private lateinit var listComponent: ReminderListController
    private lateinit var featureGuard: FeatureGuard
    private lateinit var freemiumMessageHelper: FreemiumMessageHelper
    private lateinit var recyclerView: RecyclerView
    private lateinit var blockedInfoContainer: LazyViewContainer
    private lateinit var fab: View
    private lateinit var emptyPageView: EmptyPageView


    override fun getTitle(context: Context): String {
        return context.getString(R.string.reminder_screen_title)
    }

    override fun getScreenName(): String {
        return "reminder list"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guard and quota helper are built once per fragment, not per view, so they outlive
        // view recreation.
        featureGuard = FeatureGuard.FeatureGuardFactory.create(requireContext())
        freemiumMessageHelper = FreemiumMessageHelper(featureGuard, FreeTrialManager(requireContext()), AddOnPrompt.REMINDERS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reminder_list_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DateFormatter.getInstance()
        AppToolbar.ScreenTracker.track(this)
        emptyPageView = view.findViewById(R.id.empty_page_view)
        recyclerView = view.findViewById(R.id.recyclerview)
        listComponent = ReminderListController(requireContext(), recyclerView,
            openReminder = { reminder, _ -> editReminder(reminder) },
            onUpgrade = { screen?.pushTo(PurchaseRouteStarter.pathFor(AddOnPrompt.REMINDERS)) },
            toggleReminder = {
                viewModel.dispatch(ReminderListEvent.ToggleReminder(it))
            }
        )
        fab = view.findViewById(R.id.add_cta)
        blockedInfoContainer = view.findViewById(R.id.notification_blocked_container)

        viewModel = ViewModelProvider(this, ReminderListViewModelFactory())
            .get(ReminderViewModel::class.java)
            .apply {
                // States that are not yet initialized are skipped, so neither the list nor the
                // empty page is drawn from them.
                observeState(viewLifecycleOwner) {
                    if (it != null && it.initialized) {
                        renderState(it)
                    }
                }
            }

        // Load is dispatched after the state observer is attached. One-off events such as the
        // deletion snackbar arrive through the subscription below.
        viewModel.dispatch(ReminderListEvent.Load)
        addSubscription(viewModel.subscribe(this::processEvents))
    }

    override fun onResume() {
        super.onResume()
        // Channel and battery settings can change outside the app. Both are re-read on every
        // resume, and the views are updated even if no new state arrives.
        isNotificationBlocked = NotificationChannelManager.isChannelBlocked(requireContext(), "reminders")
        freemiumMessageHelper.refresh()
        isBatteryOptimized = isBatteryOptimized(requireContext())
        Analytics2.logEvent("battery_optimization", if (isBatteryOptimized) "on" else "off")
        updateViews()
        viewModel.processEvents()
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is ReminderListItem.EmptyListItem -> {
                view?.showSnackbarRes(R.string.reminder_deleted_message)
            }
        }
    }

    private fun renderState(state: ReminderListState) {
        state.scheduledTime

        val items = ArrayList<Any>()

        val itemCount = state.items.size
        // Row order is the quota banner first, then the battery warning, then the reminders
        // themselves.
        if (freemiumMessageHelper.shouldShowFreeQuota() && itemCount >= 0) {
            items.add(FreeQuotaContent.FreeQuotaContentFactory.forEntity(requireContext(), freemiumMessageHelper, FreeQuotaContent.FreeQuotaContentFactory.QuotaEntity.REPEATING_REMINDER, itemCount))
        }

        // The battery warning row appears only when there is at least one reminder.
        if (isBatteryOptimized && state.items.isNotEmpty()) {
            items.add(ReminderListHolder.INSTANCE)
        }

        items.addAll(listComponent.buildItems(state.items))
        listComponent.updateItems(state.scheduledTime, items)
        // The listener is rebound on each render so the add button always uses the current
        // reminder count.
        fab.setOnClickListener { addReminder(itemCount) }

        if (state.items.isEmpty()) {
            emptyPageView.bind(EmptyPageInfo(resourceText(R.string.reminder_screen_info), literalText(""), R.drawable.ic_undraw_no_data_qbuo))
        } else {
            emptyPageView.bind(null)
        }

        updateViews()
    }

    private fun addReminder(count: Int) {
        // The guard flag is count < 3. With 2 reminders it is true; with 3 or more it is false.
        // Editing always passes true.
        runWithFeatureGuard(count < 3) {
            screen?.pushTo(ReminderDetailPath(null))
        }
    }

    private fun editReminder(reminder: Reminder2) {
        runWithFeatureGuard(true) {
            screen?.pushTo(ReminderDetailPath(reminder.reminderId))
        }
    }

    private fun runWithFeatureGuard(checkGuard: Boolean, onAllowed: () -> Unit) {
        featureGuard.checkFeature(view, AddOnPrompt.REMINDERS, checkGuard,
            onAllowed = onAllowed,
            onUpgrade = {
                screen?.pushTo(PurchaseRouter.addOnPath(AddOnPrompt.REMINDERS))
            })
    }

    private fun updateViews() {
        // The list and add button are visible exactly when the blocked prompt is hidden.
        recyclerView.show(!isNotificationBlocked)
        blockedInfoContainer.show(isNotificationBlocked)
        if (isNotificationBlocked) {
            // The prompt layout is inflated only when the channel is blocked.
            blockedInfoContainer.inflate(R.layout.reminder_notification_blocked_layout) {
                it.findViewById<View>(R.id.settings_cta).setOnClickListener {
                    requireContext().openNotificationSettings("reminders")
                }
            }
        }

        fab.show(!isNotificationBlocked)
    }
}
