/*
 * Shows one list of notes or tasks: unplanned tasks, unplanned notes, overdue tasks or a board
 * list's completed tasks, picked from the hosting ListScreen's type and params. onViewCreated
 * wires the RecyclerView, NotesAdapter, a BulkSelectionHelper, two swipe callbacks and the
 * floating button, then dispatches LoadScreen to UnplannedTasksViewModel. Loaded states come back
 * through renderState, which fills the adapter, the empty page, the swipe actions and the
 * completed-tasks banner. Swipes, sheet options, bulk actions and undo taps all become
 * UnplannedAction dispatches, and one-off events arrive through processEvents. Selection mode,
 * reported by the helper, turns swiping off and changes back handling; a selection snapshot saved
 * on navigation is restored after the next render.
 */
package com.obnelor.reflog.features.note.unplanned

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.base.events.common.UndoEvent
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.datetime.SnackbarAction
import com.obnelor.reflog.datetime.addDivider
import com.obnelor.reflog.datetime.exhaustive
import com.obnelor.reflog.datetime.getLocale
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.onMain
import com.obnelor.reflog.datetime.showSnackbar
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.datetime.withMain
import com.obnelor.reflog.features.board.showBoardListSelectorOptions
import com.obnelor.reflog.features.note.NoteExtras
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.dates.BulkActionUIHelper
import com.obnelor.reflog.features.note.dates.Labeled
import com.obnelor.reflog.features.note.dates.ListItem
import com.obnelor.reflog.features.note.dates.NoteActionListener
import com.obnelor.reflog.features.note.dates.NoteDateSupport
import com.obnelor.reflog.features.note.dates.NoteSelectionHelper
import com.obnelor.reflog.features.note.dates.NoteStateChecker
import com.obnelor.reflog.features.note.dates.NotesAdapter
import com.obnelor.reflog.features.note.dates.RescheduleSheet
import com.obnelor.reflog.features.note.dates.SwipeActionCallback
import com.obnelor.reflog.features.note.dates.TextSelectionListener
import com.obnelor.reflog.features.note.unplanned.sort.SortOptionPicker
import com.obnelor.reflog.features.tags.detail.TagDetailPath
import com.obnelor.reflog.features.user.onboarding.OnboardingHelper
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.widgets.EmptyPageView
import com.obnelor.reflog.widgets.selection.BulkSelectionController
import com.obnelor.reflog.widgets.selection.BulkSelectionHelper
import com.obnelor.reflog.widgets.selection.SelectionAction
import com.obnelor.reflog.widgets.toolbar.AppBarOption
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.obnelor.reflog.widgets.topsheet.TopSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.ui.util.findViewTyped
import app.ui.util.isLandscape
import app.ui.util.literalText
import app.ui.util.resourceText
import app.ui.util.show
import app.ui.util.textToString
import com.xiayihui.tools.R
import kotlinx.coroutines.launch

/**
 * Every lateinit view and helper is assigned in onViewCreated, so members that touch them must run
 * only after it.
 */
class UnplannedTasksFragment: BaseFragment() {

    private lateinit var viewModel: UnplannedTasksViewModel

    private lateinit var adapter: NotesAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbar: AppToolbar

    private lateinit var startSwipeHelper: SwipeActionCallback
    private lateinit var endSwipeHelper: SwipeActionCallback
    private lateinit var completedTasksFilterContainer: View
    private lateinit var emptyPageView: EmptyPageView
    private lateinit var fab: FloatingActionButton
    private lateinit var bulkSelectionUI: BulkSelectionController

    private lateinit var bulkActionUIHelper: BulkActionUIHelper
    private lateinit var selectionHelper: BulkSelectionHelper
    /**
     * Snapshot taken in isBackNavigable; renderTasks restores it once, after the items are set,
     * then nulls it so it is applied at most one time.
     */
    private var savedSelectionState: Bundle? = null
    private lateinit var onboardingHelper: OnboardingHelper

    /**
     * Mirrors the mode last reported to onSelectionChanged; read by isPopEnabled and
     * showMoreOptions.
     */
    private var isSelectionMode = false
    /**
     * Last loaded state handed to renderState; while it is null, swipe handlers, bulk actions and
     * the more option do nothing.
     */
    private var state: UnplannedState? = null

    /**
     * Section whose swipe actions are installed; updateSwipeActions skips all work while it is
     * unchanged, and onViewCreated resets it to null so a fresh view gets its actions set.
     */
    private var currentSection: UnplannedListType? = null

    private var screenType: UnplannedKind = UnplannedKind.UNSUPPORTED

    /**
     * Falls back to the fixed name when the screen is not a ListScreen or its analyticsName is
     * null.
     */
    override fun getScreenName(): String = (screen as? ListScreen)?.analyticsName ?: "unplanned tasks"

    override fun title(context: Context): String {
        return (screen as? ListScreen)?.getTitle(context)
                ?: context.getString(R.string.unplanned_tasks_screen_name)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.unplanned_tasks_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val screen = this.screen
        // Any screen other than ListScreen loads as UNSUPPORTED with empty params; for that kind
        // the fab click does nothing.
        val (type, params) = when (screen) {
            is ListScreen ->  Pair(screen.type, screen.getParams())
            else -> Pair(UnplannedKind.UNSUPPORTED, mapOf<String, Any>())
        }

        this.screenType = type

        onboardingHelper = OnboardingHelper(UserJourneyTracker.instance)
        // The not-null assertion throws if bind returns null, so this screen needs an app toolbar.
        toolbar = AppToolbar.bind(this)!!
        updateToolbarTitle()

        val context = requireContext()

        // The select-all lambda reads selectionHelper only when it is called, because that helper
        // is created further down; the other callbacks point at methods of this fragment.
        bulkSelectionUI = BulkSelectionController(
                context,
                view,
                view.findViewTyped<ViewGroup>(R.id.bulk_options_container),
                listOf(view.findViewById(R.id.fab)),
                toolbar,
                this::updateToolbarTitle,
                this::clearSelection,
                { selectionHelper.selectAll() },
                this::applyBulkAction
        )

        // After a chosen bulk action is dispatched, the selection is cleared; boards are loaded
        // only when the helper calls the provider lambda.
        bulkActionUIHelper = BulkActionUIHelper(
                screen = this,
                boardListProvider = { viewModel.loadBoards() },
                onActionSelected = {
                    viewModel.dispatch(it)
                    clearSelection()
                }
        )

        recyclerView = view.findViewTyped(R.id.recyclerview)

        val context2 = requireContext()
        // Landscape shows two staggered columns without dividers; portrait shows a single column
        // with a divider.
        if (isLandscape(context2)) {
            recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        } else {
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.addDivider(1)
        }

        val noteActions = object: NoteActionListener {
            override fun onTagSelected(tag: MiniTag) {
                screen?.pushTo(TagDetailPath(tag.id))
            }

            override fun toggleTaskStatus(task: ListItem) {
                // The item passed in still holds its status from before the toggle, so onboarding
                // progress is reported only when a task that was not completed is toggled, via
                // withDelay(30).
                viewModel.dispatch(UnplannedAction.ToggleTaskStatus(task.id, false))
                if (!NoteStateChecker.isCompleted(task)) {
                    withDelay(30) {
                        onboardingHelper.onOnboardingThresholdAchieved(this@UnplannedTasksFragment)
                    }
                }
            }

            override fun onSortApplied(note: ListItem) {
                // Opens the note's own route for the given item id.
                screen?.pushTo(NoteRoute(note.id))
            }
        }

        // The selection listener toggles one id per tap; isSelected reports whether any selection
        // exists at all, not whether this item is selected.
        adapter = NotesAdapter(noteActions, object: TextSelectionListener {
            override fun onSelected(id: String) {
                selectionHelper.toggleSelection(id)
            }

            override fun isSelected(): Boolean {
                return selectionHelper.hasSelection()
            }
        }).also {
            // A fresh adapter starts with nothing selected, so the selection flag is reset with
            // it.
            isSelectionMode = false
        }

        // Stable ids let RecyclerView keep row identity across setItems, which requires the
        // adapter to return a unique id per item.
        adapter.setHasStableIds(true)

        recyclerView.adapter = adapter

        // Keyed by the list kind's name; selection checks are delegated to NoteSelectionHelper
        // over the same adapter.
        selectionHelper = BulkSelectionHelper(
                id = type.name,
                recyclerView = recyclerView,
                adapter = adapter,
                predicate = NoteSelectionHelper(adapter)
        )
        // Every change of selection reaches onSelectionChanged; the listener's handle goes to
        // addSubscription.
        addSubscription(selectionHelper.addListener(this::onSelectionChanged))


        currentSection = null


        // One callback per swipe direction; updateSwipeActions gives each its own action, and both
        // report position, action key and note id to onSwiped.
        startSwipeHelper = SwipeActionCallback(context = requireContext(), swipeDirections = ItemTouchHelper.START) { pos, action, id ->
            onSwiped(pos, action, id)
        }
        endSwipeHelper = SwipeActionCallback(context = requireContext(), swipeDirections = ItemTouchHelper.END) { pos, action, id ->
            onSwiped(pos, action, id)
        }

        ItemTouchHelper(startSwipeHelper).attachToRecyclerView(recyclerView)
        ItemTouchHelper(endSwipeHelper).attachToRecyclerView(recyclerView)

        completedTasksFilterContainer = view.findViewTyped(R.id.completed_tasks_info_container)
        // Cancelling the completed-tasks banner ends any selection and asks the view model to hide
        // completed tasks.
        view.findViewTyped<View>(R.id.completed_tasks_filter_cancel_cta)
                .setOnClickListener {
                    clearSelection()
                    viewModel.dispatch(UnplannedAction.ShowCompleted(false))
                }

        emptyPageView = view.findViewTyped(R.id.empty_page_view)

        fab = view.findViewTyped(R.id.fab)

        // These two kinds use the fab to start selection rather than to create a note, so it gets
        // the multi-select icon.
        if (type == UnplannedKind.OVERDUE_TASKS || type == UnplannedKind.BOARD_LIST_COMPLETED_TASKS) {
            fab.setImageResource(R.drawable.ic_selection_multiple_black_24dp)
        }

        fab.setOnClickListener {
            // Unplanned tasks and notes open a new note of the matching NoteType; overdue and
            // board-list-completed kinds start selection instead.
            when (type) {
                UnplannedKind.UNSUPPORTED -> {
                    // do nothing
                }
                UnplannedKind.UNPLANNED_TASKS -> {
                    screen?.pushTo(NoteRoute(
                            extras = NoteExtras(type = NoteType.TASK)
                    ))
                }
                UnplannedKind.UNPLANNED_NOTES -> {
                    screen?.pushTo(NoteRoute(
                            extras = NoteExtras(type = NoteType.LOG)
                    ))
                }
                UnplannedKind.OVERDUE_TASKS -> {
                    selectionHelper.startSelection()
                }
                UnplannedKind.BOARD_LIST_COMPLETED_TASKS -> {
                    selectionHelper.startSelection()
                }
            }.exhaustive
        }

        viewModel = ViewModelProvider(this, UnplannedViewModelFactory())
                .get(UnplannedTasksViewModel::class.java)

        // Only loaded states render; null or still-loading states are ignored, so the list keeps
        // its last contents meanwhile.
        viewModel.observeState(viewLifecycleOwner) {
            if (it != null && it.isLoaded) {
                renderState(it)
            }
        }

        // Starts loading this kind with the screen's params; results reach the observer registered
        // above.
        viewModel.dispatch(UnplannedAction.LoadScreen(type, params))


        addSubscription(viewModel.subscribe(this::processEvents))

        NoteDateSupport.attach(this)

        // Initial bulk actions; a RefreshActions event replaces them later.
        bulkSelectionUI.setActions(viewModel.provider.getFilters())
    }

    override fun onOptionSelected(option: String, view: View) {
        // "more" is the only option handled, and it does nothing until a state has been loaded.
        if (option == "more") {
            state?.let {
                showMoreOptions(it)
            }
        }
    }

    override fun isPopEnabled(): Boolean {
        // A back press during selection only ends the selection; otherwise the view model handles
        // back and the pop is blocked. The pop goes ahead only before the view model exists, and
        // the isInitialized checks keep an early back press from touching unset fields.
        if (isSelectionMode && this::selectionHelper.isInitialized) {
            selectionHelper.clearSelection()
            return false
        }

        if (this::viewModel.isInitialized) {
            viewModel.onBackPressed()
            return false
        }

        return true
    }

    override fun isBackNavigable(): Boolean {
        // Saves the selection into a new bundle on every call so renderTasks can restore it; the
        // result is always true.
        if (this::selectionHelper.isInitialized) {
            val bundle = Bundle()
            selectionHelper.saveState(bundle)
            savedSelectionState = bundle
        }

        return true
    }

    override fun getMenuItems(): List<AppBarOption>? {
        // These two screens show no app bar options. All others get the more action, which opens
        // the options sheet (onOptionSelected).
        if (this.screen is UnfinishedTasksScreen) {
            return null
        }

        if (this.screen is BoardListCompletedScreen) {
            return null
        }

        return listOf(AppBarOption.moreOption())
    }

    private fun updateToolbarTitle() {
        // Runs on view creation and as the bulk controller's title callback; a ListScreen's null
        // title becomes empty text, and other screens keep whatever setup leaves.
        AppToolbar.setup(this)
        val screen = this.screen
        if (screen is ListScreen) {
            val title = screen.getTitle(requireContext()) ?: ""
            toolbar.setTitle(literalText(title))
        }
    }

    private fun renderState(state: UnplannedState) {
        this.state = state

        val context = requireContext()
        val locale = context.getLocale()

        val provider = viewModel.provider

        // Precomputed items render at once; otherwise they are filtered and sorted off the main
        // thread with the device locale and the view model's load params, then rendered on the
        // main thread.
        if (state.items != null) {
            renderTasks(provider, state.items)
        } else {
            // fallback
            launch {
                withIo {
                    val items = provider.filterAndSort(
                            notes = state.notes,
                            boards = state.boards,
                            sortMode = state.sortOrder,
                            locale = locale,
                            params = viewModel.loadParams()
                    )

                    withMain {
                        state.withItems(items)
                        renderTasks(provider, items)
                    }
                }
            }
        }

        // Swipe actions and the banner update right away, without waiting for the background sort.
        updateSwipeActions(provider)

        // The banner shows only for an UnplannedFeature provider whose show_completed param is
        // exactly true.
        completedTasksFilterContainer.show((provider as? UnplannedFeature)?.getParam("show_completed") == true)
    }

    private fun renderTasks(provider: TaskListProvider, items: List<Labeled>) {
        adapter.setItems(items)
        // With no items the list hides, the provider's empty state shows, and the fab stays
        // visible only for unplanned kinds; with items the fab always shows and the empty page is
        // cleared.
        recyclerView.show(items.isNotEmpty())

        if (items.isEmpty()) {
            emptyPageView.bind(provider.getEmptyState())
            fab.show(screenType.isUnplanned())
        } else {
            fab.show(true)
            emptyPageView.bind(null)
        }

        // Restoring after setItems lets the saved ids match rows that now exist in the adapter.
        savedSelectionState?.let {
            selectionHelper.restoreState(it)
        }

        savedSelectionState = null
    }

    private fun onSelectionChanged(isSelectionMode: Boolean, items: List<String>) {
        logDebug { "selection: $isSelectionMode -- $items" }
        this.isSelectionMode = isSelectionMode
        bulkSelectionUI.updateSelection(items.size, isSelectionMode)
        // Swiping stays off for as long as selection mode lasts, and comes back when it ends.
        startSwipeHelper.setSwipeEnabled(!isSelectionMode)
        endSwipeHelper.setSwipeEnabled(!isSelectionMode)
    }

    private fun updateSwipeActions(provider: TaskListProvider) {
        val section = provider.getSourceType()

        // Actions are set only when the section changes, so repeated renders of the same section
        // leave the callbacks alone.
        if (currentSection == section) {
            return
        }

        currentSection = section
        when (section) {
            // For example, TASKS makes a start swipe reschedule and an end swipe move to a board,
            // while COMPLETED_TASKS deletes in both directions.
            UnplannedListType.TASKS -> {
                startSwipeHelper.setAction("schedule", R.drawable.calendar_blank_outline, R.string.cta_reschedule)
                endSwipeHelper.setAction("board", R.drawable.ic_organizer_board_outline_black_24dp, R.string.move_to_board_cta)
            }
            UnplannedListType.COMPLETED_TASKS -> {
                startSwipeHelper.setAction("delete", R.drawable.ic_menu_delete_theme_24dp, R.string.cta_delete)
                endSwipeHelper.setAction("delete", R.drawable.ic_menu_delete_theme_24dp, R.string.cta_delete)
            }
            UnplannedListType.NOTES -> {
                startSwipeHelper.setAction("delete", R.drawable.ic_menu_delete_theme_24dp, R.string.cta_delete)
                endSwipeHelper.setAction("board", R.drawable.ic_organizer_board_outline_black_24dp, R.string.move_to_board_cta)
            }

            UnplannedListType.OVERDUE_TASKS -> {

                endSwipeHelper.setAction("schedule", R.drawable.calendar_blank_outline, R.string.cta_reschedule)
                startSwipeHelper.setAction("delete", R.drawable.ic_menu_delete_theme_24dp, R.string.cta_delete)
            }

            UnplannedListType.BOARD_LIST_COMPLETED_TASKS -> {
                endSwipeHelper.setAction("board", R.drawable.ic_organizer_board_outline_black_24dp, R.string.move_list_cta)
                startSwipeHelper.setAction("delete", R.drawable.ic_menu_delete_theme_24dp, R.string.cta_delete)
            }
        }.exhaustive
    }

    private fun onSwiped(index: Int, action: String, noteId: String) {
        // Redraws the swiped row so it returns into place; the action keys match those set in
        // updateSwipeActions, and any other key is ignored.
        adapter.notifyItemChanged(index)
        when (action) {
            "delete" -> {
                deleteTask(noteId)
            }

            "schedule" -> {
                scheduleTask(noteId)
            }

            "board" -> {
                moveToBoard(noteId)
            }
        }
    }

    private fun showMoreOptions(state: UnplannedState) {
        // Does nothing while any item is selected.
        if (selectionHelper.hasSelection()) {
            return
        }

        val provider = viewModel.provider

        val sheet = TopSheetDialog.create(requireContext(), R.layout.unplanned_tasks_options_bottomsheet)
        sheet.findViewById<View>(R.id.option_select_multiple)?.apply {
            // Select-multiple shows only when there are notes and selection mode is off.
            show(state.notes.isNotEmpty() && !isSelectionMode)
            setOnClickListener {
                selectionHelper.startSelection()
                sheet.dismiss()
            }
        }

        sheet.findViewById<View>(R.id.option_completed_tasks)?.apply {
            show(provider is UnplannedFeature && provider.getParam("show_completed") == false)
            setOnClickListener {
                viewModel.dispatch(UnplannedAction.ShowCompleted(!state.showCompleted))
                sheet.dismiss()
            }
        }

        sheet.findViewById<View>(R.id.sort_container)?.apply {
            setOnClickListener {
                // The picker starts on the current order; choosing one dispatches SetSortOrder and
                // closes the sheet.
                SortOptionPicker.show(sheet.context, state.sortOrder) {
                    viewModel.dispatch(UnplannedAction.SetSortOrder(it))
                    sheet.dismiss()
                }
            }
        }

        sheet.findViewById<TextView>(R.id.sort_order)?.apply {
            setText(state.sortOrder.toText(sheet.context))
        }

        sheet.show()
    }

    private fun scheduleTask(noteId: String) {
        // Looks the id up in the last loaded notes; an unknown id returns silently without opening
        // the sheet.
        val note = state?.notes?.firstOrNull {
            it.id == noteId
        } ?: return

        RescheduleSheet.show(this) { date, time ->
            viewModel.dispatch(UnplannedAction.Reschedule(note, date, time))
        }
    }

    private fun moveToBoard(noteId: String) {
        // The lookup, board loading and selector all run inside onMain; the note's current board
        // list id, or null if it has none, is passed to the selector.
        onMain {
            val note = state?.notes?.firstOrNull {
                it.id == noteId
            } ?: return@onMain

            val boards = viewModel.loadBoards()

            requireContext().showBoardListSelectorOptions(boards, false, false, note.list?.boardListId) {
                viewModel.dispatch(UnplannedAction.MoveToBoard(note, it))
            }
        }
    }

    private fun clearSelection() {
        selectionHelper.clearSelection()
    }

    private fun deleteTask(noteId: String) {
        // Ids missing from the last loaded notes are ignored; a match dispatches DeleteNote for
        // the whole note.
        val note = state?.notes?.firstOrNull {
            it.id == noteId
        } ?: return

        viewModel.dispatch(UnplannedAction.DeleteNote(note))
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is UndoEvent -> {
                view?.let {
                    it.showSnackbar(event.message.textToString(requireContext()), 0,
                            action = event.undoAction?.let {
                                SnackbarAction(resourceText(R.string.generic_undo)) {
                                    viewModel.dispatch(it)
                                }
                            })
                }
            }

            is AsyncResult.CloseScreen -> {
                // navigateBack runs only when popIfPossible returns true; with no router nothing
                // happens.
                screen?.getRouter()?.let {
                    if (it.popIfPossible()) {
                        it.navigateBack()
                    }
                }
            }

            is AsyncResult.RefreshActions -> {
                bulkSelectionUI.setActions(viewModel.provider.getFilters())
            }
        }
    }

    private fun applyBulkAction(action: SelectionAction) {
        // Selected ids are matched against the last loaded notes, so ids no longer present drop
        // out: three selected ids with one since deleted yield two notes. Nothing is handled when
        // no state is loaded or no match remains.
        val notes = state?.notes ?: return

        val selected = selectionHelper.selectedItems
        val selectedItems = notes.filter { selected.contains(it.id) }

        if (selectedItems.isEmpty()) {
            return
        }

        bulkActionUIHelper.handleAction(action, selectedItems)
    }
}
