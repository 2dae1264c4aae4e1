/*
 * Drives the tabbed search results screen. It builds one tab per result type, hands them to a
 * ViewPager2 adapter fed by the view model's state, and links the adapter to the TabLayout. Taps
 * in the sections either push detail screens through the navigator or dispatch actions to the view
 * model. Each rendered state is kept so that later bulk selection actions can pick the chosen
 * tasks or notes out of it. Undo events from the view model become snackbars. Saved section states
 * are restored before observing begins, and saveState sends the adapter's state back to the view
 * model.
 */
package com.obnelor.reflog.features.search

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.ui.util.findViewTyped
import app.ui.util.resourceText
import app.ui.util.show
import app.ui.util.textToString
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.base.events.common.UndoEvent
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.bookmark.support.BookmarkExportSheet
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.datetime.SnackbarAction
import com.obnelor.reflog.datetime.showSnackbar
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.bookmarks.detail.BookmarkDetailPath
import com.obnelor.reflog.features.note.NoteFactory
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.note.dates.BulkActionUIHelper
import com.obnelor.reflog.features.note.dates.ListItem
import com.obnelor.reflog.features.note.dates.NoteActionListener
import com.obnelor.reflog.features.reminders.details.ReminderDetailPath
import com.obnelor.reflog.features.tags.detail.TagDetailPath
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskDetailPath
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.EmptyPageView
import com.obnelor.reflog.widgets.selection.SelectionAction
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.xiayihui.tools.R

class SearchResultsComponent(
    private val fragment: BaseFragment,
    private val viewModel: SearchViewModel,
    mode: SearchMode,
    view: View,
    private val onBulkSelectionActive: (Boolean) -> Unit
) {

    private val context = fragment.requireContext()
    private val navigator = fragment.navigator()

    private val bulkActionUIHelper = BulkActionUIHelper(fragment, viewModel::loadBulkActionOptions, viewModel::dispatch)

    /**
     * In TAG mode the board and tags tabs are left out, so there are 5 tabs instead of 7 and the
     * later tabs move to lower pager positions.
     */
    private val tabs = listOfNotNull(
        SearchTab("tasks", resourceText(R.string.generic_tasks), 1),
        SearchTab("notes", resourceText(R.string.generic_notes), 2),
        if (mode== SearchMode.TAG) {
            null
        } else {
            SearchTab("board", resourceText(R.string.generic_projects), 5)
        },
        if (mode== SearchMode.TAG) {
            null
        } else {
            SearchTab("tags", resourceText(R.string.generic_tags), 3)
        },
        SearchTab("rtask", resourceText(R.string.repeating_tasks), 4),
        SearchTab("reminders", resourceText(R.string.generic_reminders_title), 6),
        SearchTab("templates", resourceText(R.string.settings_item_bookmarks_title), 7)
    )

    private val viewPager: ViewPager2 = view.findViewTyped(R.id.viewpager)
    private val sectionAdapter = SearchSectionAdapter(context, tabs, viewModel.liveState(), object : NoteActionListener {
        override fun onTagSelected(tag: MiniTag) {
            // While searching inside a tag, tag taps are ignored, so the screen does not open the
            // tag's detail screen on top of itself.
            if (mode == SearchMode.TAG) {
                return
            }
            navigator?.pushTo(TagDetailPath(tag.id))
        }

        override fun toggleTaskStatus(task: ListItem) {
            viewModel.dispatch(SearchAction.SearchTaskEvent(task.id, false))
        }

        override fun onSortApplied(note: ListItem) {
            navigator?.pushTo(NoteRoute(note.id))
        }
    }, {
        navigator?.pushTo(RepeatingTaskDetailPath(it))
    }, {
        openBoard(it)
    }, {
        navigator?.pushTo(ReminderDetailPath(it.reminderId))
    }, {
        viewModel.dispatch(SearchAction.SearchReminderEvent(it))
    }, {
        navigator?.pushTo(BookmarkDetailPath(it.id))
    }, {
        BookmarkExportSheet(context) {
            navigator?.pushTo(it)
        }.showExportOptions(it)
    }, object: SearchCallbacks {
        // Single selection and bulk editing are tracked apart. The caller gets their OR, so it
        // stays true until both are off. For example, bulk on and then selection off still reports
        // true.
        override fun onOptionsChanged(value: Boolean, isBulk: Boolean) {
            if (isBulk) {
                bulkEditing = value
            } else {
                selectionActive = value
            }
            onBulkSelectionActive(selectionActive || bulkEditing)
        }

        override fun onSelectionChanged(action: SelectionAction, value: Boolean, ids: Set<String>) {
            performSelectionAction(action, value, ids)
        }
    })

    val tabLayout: TabLayout = view.findViewTyped(R.id.tab_layout)

    private val emptyPageView: EmptyPageView? = view.findViewById(R.id.empty_view)

    private var currentState: SearchState? = null

    private var selectionActive: Boolean = false

    private var bulkEditing: Boolean = false

    init {
        viewPager.adapter = sectionAdapter

        // A position past the end of the tab list gets an empty label instead of failing.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = tabs.getOrNull(position)?.label?.textToString(context) ?: ""
        }.attach()

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Selecting a tab pauses the holder at that pager position through the adapter.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) {
                    return
                }

               (viewPager.adapter as SearchSectionAdapter).pauseHolderAt(tab.position)
            }
        })

        // Restored before the observer is attached, so the sections have their saved state when
        // the first render arrives.
        sectionAdapter.restoreState(viewModel.savedSectionStates())

        viewModel.observe(fragment.viewLifecycleOwner) {
            it?.let(::render)
        }

        fragment.addSubscription(viewModel.observeEvents(this::processEvents))
    }

    private fun openBoard(event: BoardList2) {
        // The query is read only when the fragment's navigator is a SearchPath; otherwise it is
        // null and the root switch below is taken.
        val query = (fragment.navigator() as? SearchPath)?.getQuery()
        ResultBus.shared.post("open_list", AnalyticsParams.forList(event.id))

        // A search opened with the query "board" goes back to the previous screen. Any other query
        // switches the root to "board".
        if (query == "board") {
            navigator?.goBack()
        } else {
            navigator?.router?.switchRoot("board", true, true)
        }
    }

    private fun performSelectionAction(action: SelectionAction, value: Boolean, ids: Set<String>) {

        // Nothing happens before the first render, because there is no state to pick items from.
        val state = currentState ?: return

        // A true value picks from the task results and false from the note results. Only items
        // whose ids are in the given set are kept.
        val notes = if (value) {
            NoteFactory.filterByIds(state.tasks, ids)
        } else {
            NoteFactory.filterByIds(state.notes, ids)
        }

        // If none of the ids match the current results, the bulk helper is not called.
        if (notes.isEmpty()) {
            return
        }

        bulkActionUIHelper.handleAction(action, notes)
    }

    /**
     * Only undo events are handled here. If the fragment has no view, the event is dropped.
     */
    private fun processEvents(event: TransientEvent) {
        if (event is UndoEvent) {
            val view = fragment.view ?: return
            val message = event.message.textToString(context)

            // The undo button is added only when the event carries an undo action.
            view.showSnackbar(message, 0,
                event.undoAction?.let {
                    SnackbarAction(resourceText(R.string.generic_undo), UndoAction(it)::undo)
                })
        }
    }

    /**
     * Keeps the latest state for selection actions, and shows or hides the tabs and pager together
     * based on showResults.
     */
    private fun render(state: SearchState) {
        currentState = state
        tabLayout.show(state.showResults)
        viewPager.show(state.showResults)
        // The illustration appears only in QUERY mode with a blank query; for example, a query of
        // only spaces still counts as blank. All other cases clear the empty page.
        if (state.mode == SearchMode.QUERY && state.query.isBlank()) {
            emptyPageView?.bind(EmptyPageInfo.EmptyStateFactory.fromImage(R.drawable.ic_undraw_file_searching_duff))
        } else {
            emptyPageView?.bind(null)
        }
    }

    /**
     * Whatever the adapter saves is handed to the view model, and restoreState gets it back when
     * the component is built again.
     */
    fun saveState() {
        val selectedTab = sectionAdapter.saveState()
        viewModel.saveSectionStates(selectedTab)
    }

    /**
     * Binds an undo action to the view model, so the snackbar button dispatches it.
     */
    private inner class UndoAction(private val action: Action) {
        fun undo() = viewModel.dispatch(action)
    }

}
