/*
 * Connects a timeline RecyclerView, two optional collapsing calendars and an optional date header
 * to a TimelineViewModel. Swipes, scrolls, calendar picks and header switches become dispatched
 * TimelineActions. attach must run first: it builds the adapter, touch listener and scroll
 * controller, gets the view model scoped to the fragment and dispatches the init action. Loaded
 * states go to render, which updates the adapter, calendars and header, and transient events go to
 * processEvents. detach releases the scroll controller and the event subscription, and the cached
 * state is shared by swipe, scroll and date lookups.
 */
package com.obnelor.reflog.features.timeline

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.dpToPixels
import app.ui.util.onNewTagValue
import app.ui.util.resourceText
import app.ui.util.show
import app.ui.util.textToString
import app.ui.util.updateMarginTop
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.base.events.common.UndoEvent
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.datetime.SnackbarAction
import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.showSnackbar
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.features.calendar.CollapsingCalendar
import com.obnelor.reflog.features.calendar.DateHeader
import com.obnelor.reflog.features.calendar.DateSelection
import com.obnelor.reflog.features.calendar.SelectionSource
import com.obnelor.reflog.features.calendar.v2.CollapsingCalendarV2
import com.obnelor.reflog.features.note.dates.TextSelectionListener
import com.obnelor.reflog.features.timeline.agenda.TimelineActionListener
import com.obnelor.reflog.features.timeline.agenda.TimelineBuilder
import com.obnelor.reflog.features.timeline.widget.OverscrollLayoutManager
import com.obnelor.reflog.features.timeline.widget.RecyclerTimelineScrollController
import com.obnelor.reflog.features.timeline.widget.ScrollDirection
import com.obnelor.reflog.features.timeline.widget.SwipeDirection
import com.obnelor.reflog.features.timeline.widget.SwipeTouchListener
import com.obnelor.reflog.features.timeline.widget.TimelineAdapter
import com.obnelor.reflog.features.timeline.widget.TimelineScrollController
import com.obnelor.reflog.widgets.AppHideBottomViewOnScrollBehavior
import com.obnelor.reflog.widgets.animation.TimelineItemAnimator
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import kotlin.math.abs

internal class TimelineComponent(
    private val timelineStrategy: TimelineStrategy,
    private val timelineBuilder: TimelineBuilder,
    private val onTagSelected: (MiniTag) -> Unit,
    private val selectionCallback: TextSelectionListener
) {

    /**
     * Assigned only in attach, so sendAction or timelineViewModel called before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: BaseViewModel<TimelineState>
    private var fragment: BaseFragment? = null
    private var recyclerView: RecyclerView? = null
    private var timelineAdapter: TimelineAdapter? = null
    private var collapsingCalendar: CollapsingCalendar? = null
    private var collapsingCalendarV2: CollapsingCalendarV2? = null
    private var dateHeader: DateHeader? = null
    private var scrollController: TimelineScrollController? = null
    private var touchListener: SwipeTouchListener? = null
    /**
     * Holds the unsubscribe function returned by viewModel.subscribe; detach invokes it once and
     * clears it.
     */
    private var disposable: (() -> Unit)? = null

    /**
     * The cast succeeds because attach always obtains a TimelineViewModel from the provider.
     */
    val timelineViewModel: TimelineViewModel
        get() = viewModel as TimelineViewModel

    // Last loaded state, kept for swipe, scroll and date lookups
    private var state = TimelineState()
    /**
     * Invoked at the end of every render with the state just drawn; by default it does nothing.
     */
    var renderCallback: (TimelineState) -> Unit = {  }

    /**
     * Stays null until a loaded state carrying a selected date arrives.
     */
    val currentDate: LocalDate?
        get() = state.selectedDate


    fun attach(
        fragment: BaseFragment,
        recyclerView: RecyclerView,
        actionsHandler: TimelineActionListener,
        collapsingCalendar: CollapsingCalendar?,
        collapsingCalendarV2: CollapsingCalendarV2?,
        dateHeader: DateHeader?,
        initAction: TimelineAction.Init
    ) {

        this.fragment = fragment
        val context = fragment.requireContext()
        recyclerView.layoutManager = OverscrollLayoutManager(context)
        timelineAdapter = TimelineAdapter(actionsHandler::selectItem, {
            onTagSelected.invoke(it)
        }, {
            actionsHandler.updateTaskStatus(it)
        }, {
            // A tap navigates only when no text selection is active, so tapping while selecting
            // text does not push a new screen.
            if (!selectionCallback.isSelected()) {
                this.fragment?.screen?.pushTo(it)
            }
        }).apply {
            setHasStableIds(true)
        }
        recyclerView.adapter = timelineAdapter
        recyclerView.itemAnimator = TimelineItemAnimator()
        this.recyclerView = recyclerView
        this.collapsingCalendar = collapsingCalendar
        this.collapsingCalendarV2 = collapsingCalendarV2
        this.dateHeader = dateHeader
        // Swipes are relative to the cached selected date: LEFT on the 10th selects the 11th and
        // RIGHT selects the 9th. Swipes before any date is selected are ignored.
        touchListener = SwipeTouchListener(context) { swipe ->
            val selected = state.selectedDate ?: return@SwipeTouchListener
            val date = when (swipe) {
                SwipeDirection.LEFT -> selected.plusDays(1)
                SwipeDirection.RIGHT -> selected.plusDays(-1)
            }
            // The bottom behavior of the V2 calendar is updated before the new date is dispatched.
            updateBottomBehavior()
            viewModel.dispatch(TimelineAction.DateSelected(DateSelection(date, SelectionSource.TIMELINE_SWIPE)))
        }
        recyclerView.setOnTouchListener(touchListener)

        // Because the provider is scoped to the fragment, the same view model survives view
        // recreation and the factory is used only when it is first created. States that are not
        // loaded are dropped, so the cached state and the UI keep the last loaded one.
        viewModel = ViewModelProvider(fragment, TimelineViewModelFactory(timelineStrategy, timelineBuilder))[TimelineViewModel::class.java].apply {
            observeState(fragment.viewLifecycleOwner) {
                if (it?.isLoaded() == true) {
                    state = it
                    render(it)
                }
            }
        }
        // Init is deferred through withDelay instead of being dispatched inline, which means it
        // runs after the state observer above is registered.
        withDelay(60) {
            viewModel.dispatch(initAction)
        }

        // The first callback forwards the controller's target as ScrollTo. The second maps scroll
        // direction to ScrollUp or ScrollDown, but only outside selection mode.
        scrollController = RecyclerTimelineScrollController(recyclerView, {
            viewModel.dispatch(TimelineAction.ScrollTo(it))
        }, {
            if (!state.isSelectionMode()) {
                when (it) {
                    ScrollDirection.UP -> viewModel.dispatch(TimelineAction.ScrollUp)
                    ScrollDirection.DOWN -> viewModel.dispatch(TimelineAction.ScrollDown)
                }
            }
        }).apply {
            start()
        }
        collapsingCalendar?.setCallback {
            // Only a back-to-today pick from the collapsed calendar stops a running fling before
            // the date is dispatched; other picks leave scrolling alone.
            if (it.backToToday && it.source == SelectionSource.COLLAPSED_CALENDAR) {
                recyclerView.stopScroll()
            }
            viewModel.dispatch(TimelineAction.DateSelected(it))
        }

        // The V2 calendar uses the same rule as the first calendar.
        collapsingCalendarV2?.onDateSelected = {
            if (it.backToToday && it.source == SelectionSource.COLLAPSED_CALENDAR) {
                recyclerView.stopScroll()
            }
            viewModel.dispatch(TimelineAction.DateSelected(it))
        }

        // In this handler the date is dispatched before the bottom behavior is updated, which is
        // the opposite order to swipe handling.
        dateHeader?.setOnDateSwitched {
            viewModel.dispatch(TimelineAction.DateSelected(it))
            updateBottomBehavior()
        }

        disposable = viewModel.subscribe { processEvents(it) }
    }

    /**
     * Returns false when an expanded calendar was collapsed, meaning back was consumed, and true
     * when neither calendar is expanded. The first calendar is checked first, so one press
     * collapses at most one calendar.
     */
    fun onBackPressed(): Boolean {
        if (collapsingCalendar?.isExpanded() == true) {
            collapsingCalendar?.collapse(true)
        } else if (collapsingCalendarV2?.isExpanded == true) {
            collapsingCalendarV2?.collapseIfExpanded()
        } else {
            return true
        }
        return false
    }

    /**
     * viewModel and the cached state are kept; a later attach replaces the view model and the next
     * loaded state replaces the cache.
     */
    fun detach() {
        fragment = null
        recyclerView = null
        timelineAdapter = null
        collapsingCalendar = null
        collapsingCalendarV2 = null
        touchListener = null
        scrollController?.release()
        scrollController = null
        disposable?.invoke()
        disposable = null
        dateHeader = null
    }

    /**
     * Forwards any Action unchanged, so it needs attach to have run.
     */
    fun sendAction(action: Action) {
        viewModel.dispatch(action)
    }

    /**
     * Acts only on the V2 calendar and only when its layout params are CoordinatorLayout params
     * carrying an AppHideBottomViewOnScrollBehavior; otherwise it does nothing.
     */
    private fun updateBottomBehavior() {
        collapsingCalendarV2?.let {
            val params = it.layoutParams as? CoordinatorLayout.LayoutParams ?: return@let
            val behavior = params.behavior as? AppHideBottomViewOnScrollBehavior ?: return@let
            behavior.update(it)
        }
    }

    /**
     * Returns the first DayHeaderItem on the exact date. Otherwise it returns the nearest DayHeaderItem no
     * more than startPos days away, or -1 if there is none. Other item kinds are skipped, and on a
     * tie the earlier index wins because the compare is strict.
     */
    private fun findClosestItemIndex(items: List<TimelineItem>, date: LocalDate, startPos: Int): Int {
        var result = -1
        // Starting one past startPos lets a header exactly startPos days away qualify: with 15,
        // dist starts at 16, so 15 days is accepted and 16 is not.
        var dist = startPos + 1

        items.forEachIndexed { index, item ->
            if (item !is TimelineItem.DayHeaderItem) {
                return@forEachIndexed
            }

            // abs treats a header three days before the target the same as one three days after
            // it.
            val diff = abs(date.daysBetween(item.date).toInt())
            if (diff == 0) {
                return index
            }

            if (diff < dist) {
                dist = diff
                result = index
            }
        }
        return result
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is UndoEvent -> {
                fragment?.view?.let {
                    // The snackbar gets an undo button only when the event carries an undoAction;
                    // pressing it dispatches that action back to the view model.
                    it.showSnackbar(textToString(event.message, fragment!!.requireContext()), 0, event.undoAction?.let { action ->
                        SnackbarAction(
                            resourceText(R.string.generic_undo)
                        ) {
                            viewModel.dispatch(action)
                        }
                    })
                }
            }
            is TimelineEvent.ScrollToDate -> {
                // Any other event type matches no branch and is ignored.
                scrollToDate(event.date, event.animate)
            }

            is TimelineEvent.Reset -> {
                collapsingCalendarV2?.reset()
            }
        }
    }

    private fun scrollToDate(date: LocalDate, animate: Boolean) {
        scrollController?.let {
            // Only day headers within 15 days of the target are considered; if there are none, the
            // index is -1 and no scroll happens.
            val index = findClosestItemIndex(state.items, date, 15)
            if (index != -1) {
                it.scrollToPosition(index, animate)
            }
        }
    }

    private fun render(state: TimelineState) {
        logDebug {
            "render component: $this"
        }

        // The value is stored under the "mode" tag. Selection mode pushes the list down by 56 dp,
        // and leaving selection mode restores a top margin of 0.
        recyclerView?.onNewTagValue("mode", state.isSelectionMode(  )) { view, selected ->
            if (selected == true) {
                view.updateMarginTop(view.dpToPixels(56))
            } else {
                view.updateMarginTop(0)
            }
        }

        // The item count and the new items are both set between lock and unlock of the scroll
        // controller.
        scrollController?.lock()
        scrollController?.setItemCount(state.summary.count)
        timelineAdapter?.setItems(state.items, state.headers)
        scrollController?.unlock()

        // Both calendars follow the selected date; a null date leaves them unchanged.
        state.selectedDate?.let {
            collapsingCalendar?.setCurrentDate(it)
            collapsingCalendarV2?.selectDate(it)
        }

        // The date header is shown only in selection mode with a selected date, and hidden in
        // every other case.
        if (state.isSelectionMode() && state.selectedDate != null) {
            dateHeader?.show()
            dateHeader?.setDate(state.selectedDate)
        } else {
            dateHeader?.show(false)
        }

        renderCallback(state)
        // Swipe-to-change-day is enabled only while selection mode is on.
        touchListener?.setEnabled(state.isSelectionMode())
    }
}
