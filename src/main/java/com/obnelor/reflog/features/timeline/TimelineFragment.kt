/*
 * Builds the timeline screen: a TimelineComponent is wired to the recycler view, both calendar
 * widgets and the date header, and bulk selection, a floating action menu, the toolbar and banners
 * are layered over it. Setup in onViewCreated runs in a set order, because later steps read
 * objects that earlier steps create. Rendered state comes back through timeline.renderCallback,
 * which keeps the latest TimelineState for bulk actions and switches the empty-page views. The
 * bulkSelectionActive flag is written by the selection listener and read by tag taps, the
 * more-options sheet and text selection. Back presses first clear a selection, then collapse the
 * FAB menu, and only then go to the timeline.
 */
package com.obnelor.reflog.features.timeline

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.banners.BannerCategory
import com.obnelor.reflog.banners.BannerController
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.calendar.CollapsingCalendar
import com.obnelor.reflog.features.calendar.DateHeader
import com.obnelor.reflog.features.calendar.v2.CollapsingCalendarV2
import com.obnelor.reflog.features.note.dates.BulkActionUIHelper
import com.obnelor.reflog.features.note.dates.NoteDatesRegistrar
import com.obnelor.reflog.features.note.dates.TextSelectionListener
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.features.purchases.widgets.UpgradeToPremiumNudge
import com.obnelor.reflog.features.search.SearchPathFactory
import com.obnelor.reflog.features.tags.detail.TagDetailPath
import com.obnelor.reflog.features.timeline.actions.TimelineActionEffect
import com.obnelor.reflog.features.timeline.actions.TimelineActionEvent
import com.obnelor.reflog.features.timeline.actions.TimelineActionViewModel
import com.obnelor.reflog.features.timeline.actions.TimelineFabController
import com.obnelor.reflog.features.timeline.actions.TimelineViewModelFactory
import com.obnelor.reflog.features.timeline.agenda.TimelineBuilder
import com.obnelor.reflog.features.timeline.widget.TimelineAdapter
import com.obnelor.reflog.features.timeline.widget.TimelineItemDetailsLookup
import com.obnelor.reflog.features.timeline.widget.TimelineSelectionPredicate
import com.obnelor.reflog.features.timeline.widget.showTimelineBottomSheet3
import com.obnelor.reflog.features.user.onboarding.OnboardingHelper
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.settings.PreferencesStore
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.features.timeline.agenda.TimelineActionHandler
import com.obnelor.reflog.trial.FreeTrialManager
import com.obnelor.reflog.widgets.EmptyPageView
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.FabMenu
import com.obnelor.reflog.widgets.LazyViewContainer
import com.obnelor.reflog.widgets.selection.BulkSelectionController
import com.obnelor.reflog.widgets.selection.BulkSelectionHelper
import com.obnelor.reflog.widgets.selection.SelectionAction
import com.obnelor.reflog.widgets.selection.SelectionActionSets
import com.obnelor.reflog.widgets.toolbar.AppBarOption
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.xiayihui.tools.R
import app.ui.util.animateVisibility
import app.ui.util.findViewTyped
import app.ui.util.literalText
import app.ui.util.resourceText
import app.ui.util.show
import app.ui.util.updateTagProperty
import org.threeten.bp.LocalDate

class TimelineFragment : BaseFragment() {

    /**
     * Created in onViewCreated and detached in onDestroyView, so it is only usable while the view
     * exists.
     */
    private lateinit var timeline: TimelineComponent

    private lateinit var fab: FloatingActionButton

    private lateinit var emptyPageViewHolder: LazyViewContainer
    /**
     * Null until the first render callback arrives; performBulkAction does nothing while it is
     * null.
     */
    private var timelineState: TimelineState? = null

    private lateinit var userPreferences: PreferencesStore

    private lateinit var featureGuard: FeatureGuard

    /**
     * True while selection mode is running; it blocks tag navigation and the more-options sheet,
     * and it is what the text selection listener reports.
     */
    private var bulkSelectionActive = false
    private lateinit var bulkSelectionUI: BulkSelectionController
    /**
     * Nullable so onDestroyView can drop it; every use goes through ?. so late callbacks turn into
     * no-ops.
     */
    private var bulkSelection: BulkSelectionHelper? = null
    private lateinit var bulkActionUIHelper: BulkActionUIHelper

    private lateinit var toolbarHelper: AppToolbar

    private lateinit var onboardingHelper: OnboardingHelper

    private lateinit var timelineActionViewModel: TimelineActionViewModel
    private lateinit var fabMenu: TimelineFabController

    private lateinit var bannerComponent: BannerController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FreeTrialManager(requireContext())
        featureGuard = FeatureGuard.create(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.timeline_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.fab = view.findViewById(R.id.fab)

        // isSelected reports whether selection mode is on, not whether a given id is selected;
        // onSelected toggles that id in the bulk selection.
        val listener = object: TextSelectionListener {
            override fun onSelected(id: String) {
                bulkSelection?.toggleSelection(id)
            }

            override fun isSelected(): Boolean {
                return bulkSelectionActive
            }
        }

        timeline = TimelineComponent(
                timelineStrategy = TimelineStrategy(),
                timelineBuilder = TimelineBuilder(requireContext(), DateFormatter.getInstance(), TimelineParams(
                        addTodayItem = true,
                        addTaskToday = true,
                        addEmptyState = true
                )),
                onTagSelected = {
                    if (!bulkSelectionActive) {
                        // Tag taps open the tag detail screen only outside selection mode; during
                        // a selection the tap is ignored here.
                        screen?.pushTo(TagDetailPath(it.id))
                    }
                },
                selectionCallback = listener
        )

        val toolbar = view.findViewById<ViewGroup>(R.id.toolbar)
        // Only the "search" and "more" events are handled; any other event string falls through
        // with no effect.
        toolbarHelper = AppToolbar(toolbar) { event, _ ->
            when (event) {
                "search" -> screen?.pushTo(SearchPathFactory.createPath(getScreenName()))
                "more" -> showMoreOptions()
            }
        }

        val appbar = view.findViewById<AppBarLayout>(R.id.appbar)

        updateToolbar()

        this.emptyPageViewHolder = view.findViewById(R.id.empty_page_view_container)

        userPreferences = SharedPreferencesSettings(ReflogApp.instance)

        onboardingHelper = OnboardingHelper(UserJourneyTracker.getInstance())

        val calendar = view.findViewById<CollapsingCalendarV2>(R.id.calendar_v2)
        calendar.backdrop = view.findViewById<View>(R.id.calendar_backdrop)
        // Expanding the calendar collapses the app bar with animation and closes an open FAB menu.
        // fabMenu is lateinit and only assigned further down, so this callback must not fire
        // before that assignment, or reading it throws.
        calendar.onExpanded = {
            appbar.setExpanded(false, true)
            if (fabMenu.isExpanded()) {
                fabMenu.collapse()
            }
        }

        // The initial Init action takes its day-mode flag from isTlDayMore() in the saved
        // preferences.
        timeline.attach(
                fragment = this,
                recyclerView = view.findViewById(R.id.recyclerview),
                actionsHandler = TimelineActionHandler(
                        fragment = this,
                        dispatch = timeline::sendAction,
                        goTo = { screen?.pushTo(it) }
                ),
                collapsingCalendar = view.findViewById<CollapsingCalendar>(R.id.calendar),
                collapsingCalendarV2 = calendar,
                dateHeader = view.findViewById<DateHeader>(R.id.date_header),
                initAction = TimelineAction.Init(dayMode = userPreferences.isTlDayMore())
        )

        val bulkOptions = view.findViewTyped<ViewGroup>(R.id.bulk_options_container)
        // The four lambdas restore the toolbar, clear the selection, select all, and run a chosen
        // action; each reads bulkSelection lazily, so the helper can be assigned after this
        // controller is built.
        bulkSelectionUI = BulkSelectionController(
                requireContext(),
                view,
                bulkOptions,
                listOf(fab),
                toolbarHelper,
                { updateToolbar() },
                { bulkSelection?.clearSelection() },
                { bulkSelection?.selectAll() },
                { performBulkAction(it) }
        )
        bulkSelectionUI.setActions(SelectionActionSets.INSTANCE.getFullActions())
        bulkSelectionActive = false

        val viewModel = timeline.timelineViewModel
        // Actions wait on the view model's awaitUpdates, and each dispatch clears the selection
        // first, so the list leaves selection mode before the change is applied.
        bulkActionUIHelper = BulkActionUIHelper(this, { viewModel.awaitUpdates() }, {
            bulkSelection?.clearSelection()
            viewModel.dispatch(it)
        })

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        // The cast expects the recycler view to already hold a TimelineAdapter, so this stays
        // after timeline.attach, which receives that recycler view.
        val adapter = recyclerView.adapter as TimelineAdapter
        bulkSelectionActive = false
        val selection = BulkSelectionHelper(
                "timeline",
                recyclerView,
                adapter,
                TimelineSelectionPredicate(adapter),
                TimelineItemDetailsLookup(recyclerView)
        )
        // Each selection change, including entering or leaving selection mode, goes through
        // updateSelection; the subscription is registered with addSubscription.
        addSubscription(selection.addListener { isActive, selectedIds ->
            updateSelection(isActive, selectedIds)
        })
        bulkSelection = selection

        // Stores every rendered state, so bulk actions filter against what is currently shown,
        // then refreshes the empty-page views.
        timeline.renderCallback = {
            this.timelineState = it
            renderEmptyState(it)
        }

        val actionViewModel = ViewModelProvider(this, TimelineViewModelFactory()).get(TimelineActionViewModel::class.java)
        // ViewModelProvider scopes the view model to this fragment, and a reload is requested each
        // time the view is created.
        actionViewModel.dispatch(TimelineActionEvent.ReloadRequested)
        // Only TimelineActionEffect events are handled; every other queued event is ignored.
        addSubscription(actionViewModel.getEventQueue().subscribe { event ->
            if (event is TimelineActionEffect) {
                processActionEvent(event)
            }
        })
        timelineActionViewModel = actionViewModel
        // New items are dated to the timeline's current date, or to today when the timeline has
        // none yet.
        fabMenu = TimelineFabController(
                fragment = this,
                fabMenu = view.findViewById<FabMenu>(R.id.fab_menu),
                anchor = fab,
                viewModel = timelineActionViewModel,
                timestamp = { BoardItem.forDate(timeline.currentDate ?: LocalDate.now(), null) }
        )
        // Together with the calendar's onExpanded above, this keeps the calendar and the FAB menu
        // from being open at the same time.
        fabMenu.expandedListener = {
            calendar.collapseIfExpanded()
        }

        bannerComponent = BannerController(BannerCategory.TIMELINE, this, view.findViewById(R.id.banner_container))

        // Actions chosen in the onboarding flow go into the timeline like any other timeline
        // action.
        onboardingHelper.showTimelineInfoOnboarding(this) {
            timeline.sendAction(it)
        }

        NoteDatesRegistrar.register(this)
        UpgradeToPremiumNudge.checkAndShowNudges(this)
    }

    private fun processActionEvent(event: TimelineActionEffect) {
        // NavigateTo pushes its path directly, and PremiumGate first goes through the feature
        // guard; any other effect type does nothing.
        if (event is TimelineActionEffect.NavigateTo) {
            screen?.pushTo(event.path)

        } else if (event is TimelineActionEffect.PremiumGate) {
            // The pro prompt opens the gated path, the watch-ad option opens the purchase screen
            // for the feature, and a successful ad opens the gated path after a 300 delay.
            featureGuard.checkAccess(view, event.feature, event.withinFreeLimit, onProCtaClick = {
                screen?.pushTo(event.path)
            }, onWatchAd = {
                screen?.pushTo(PurchaseRouter.createScreen(event.feature))
            }, onAdSuccess = {
                withDelay(300) {
                    screen?.pushTo(event.path)
                }
            })
        }
    }

    override fun getTitle(context: Context): String {
        return context.getString(R.string.app_name)
    }

    override fun getScreenName(): String = "timeline"

    override fun onDestroyView() {
        // Cleared before detaching, so selection callbacks that arrive after the view is gone do
        // nothing.
        bulkSelection = null
        timeline.detach()
        bannerComponent.reportAppBarOffset()
        super.onDestroyView()
    }

    override fun isBackNavigable(): Boolean {
        // An active selection blocks back navigation: hasSelection() true gives false, and false
        // gives true. With no helper the result is true.
        return bulkSelection?.hasSelection()?.not() ?: true
    }

    /**
     * Each back press undoes one layer and returns false: first the selection is cleared, then the
     * FAB menu is collapsed. Only when neither is open does the timeline decide.
     */
    override fun isPopEnabled(): Boolean {
        if (bulkSelection?.hasSelection() == true) {
            bulkSelection?.clearSelection()
            return false

        } else if (fabMenu.isExpanded()) {
            fabMenu.collapse()
            return false
        }
        return timeline.onBackPressed()
    }

    private fun updateSelection(active: Boolean, selectedItems: List<String>) {
        logDebug { "render selection: $active - $selectedItems" }
        bulkSelectionActive = active
        // Passes only the count of selected ids, so the bulk bar sees how many items are picked
        // but not which ones.
        bulkSelectionUI.updateSelection(selectedItems.size, active)
    }

    private fun updateToolbar() {
        // The title is always the app name, with an empty subtitle.
        toolbarHelper.setTitleAndSubtitle(getTitle(requireContext()).literalText(), "".literalText(), AppBarOption.optionOne())
        toolbarHelper.setOption2(AppBarOption.optionTwo())
        toolbarHelper.setNavigationIcon(null)
    }

    private fun showMoreOptions() {
        // The sheet is suppressed during selection mode, so it cannot start a second selection
        // over a running one.
        if (bulkSelectionActive) {
            return
        }

        showTimelineBottomSheet3(
                preferences = userPreferences,
                startBulkSelection = {
                    bulkSelection?.startSelection()
                },
                dispatch = {
                    timeline.sendAction(it)
                }
        )
    }

    private fun performBulkAction(action: SelectionAction) {
        // Bails out without a rendered state or a selection helper. It then keeps only the notes
        // whose ids are selected: with a, c selected and notes a, b shown, only a is passed on,
        // and if nothing matches, nothing is done.
        val notes = timelineState ?: return
        val selected = bulkSelection ?: return

        val selectedIds = selected.selectedItems
        val items = notes.notes.filter {
            selectedIds.contains(it.id)
        }
        if (items.isEmpty()) {
            return
        }

        bulkActionUIHelper.handleAction(action, items)
    }

    private fun renderEmptyState(state: TimelineState) {
        // A list holding only a single marker item counts as an empty day.
        val onlyMarker = state.items.size == 1 && state.items[0] is TimelineItem.HeaderItem
        var show = false

        // A day that is empty, or holds only the marker, gets a day-specific message, but only
        // while the timeline has items on other days. A distance of 0 picks the today text, a
        // negative distance the future text, and a positive one the past text.
        if ((state.items.isEmpty() || onlyMarker) && state.hasAnyItems()) {
            val today = LocalDate.now()
            val selectedDate = state.selectedDate ?: today
            val distance = today.daysBetween(selectedDate).toInt()

            val message = when {
                distance == 0 -> R.string.timeline_day_empty_message_today
                distance < 0 -> R.string.timeline_day_empty_message_future
                else -> R.string.timeline_day_empty_message_past
            }

            emptyPageViewHolder.inflate(R.layout.empty_page_view) {
                (it as EmptyPageView).bind(EmptyPageInfo(
                        message.resourceText(),
                        "".literalText(),
                        R.drawable.ic_undraw_no_data_qbuo
                ))
            }
            show = true

        } else if (state.items.isEmpty() && !state.hasAnyItems()) {
            emptyPageViewHolder.inflate(R.layout.timeline_empty_info_layout) {
                it.updateTagProperty("show", true) { view, _, _ ->
                    view.animateVisibility(800L)
                }
            }
            show = true
        }
        // show stays false whenever the list has real content, which hides any empty view shown
        // earlier.
        emptyPageViewHolder.show(show)
    }
}
