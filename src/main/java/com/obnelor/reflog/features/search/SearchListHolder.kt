/*
 * Base for search sections that list notes in a NotesAdapter. Landscape uses a two-column grid
 * where headers span the full row, and portrait uses a plain list. BulkSelectionHelper tracks the
 * selected note ids and calls renderSelection on every change. That updates the bulk toolbar,
 * reports entering or leaving bulk mode to SearchCallbacks, and shifts the list below the toolbar.
 * Subclasses only feed items to adapter and call updateEmptyState from onStateChanged.
 */
package com.obnelor.reflog.features.search

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.util.dpToPx
import app.ui.util.find
import app.ui.util.isViewLandscape
import app.ui.util.onTagValueChange
import app.ui.util.show
import com.obnelor.reflog.features.note.dates.HeaderItem
import com.obnelor.reflog.features.note.dates.ListItem
import com.obnelor.reflog.features.note.dates.NoteActionListener
import com.obnelor.reflog.features.note.dates.NoteSelectionHelper
import com.obnelor.reflog.features.note.dates.NotesAdapter
import com.obnelor.reflog.features.note.dates.TextSelectionListener
import com.obnelor.reflog.widgets.selection.BulkSelectionController
import com.obnelor.reflog.widgets.selection.BulkSelectionHelper
import com.obnelor.reflog.widgets.selection.SelectionActionSets
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.xiayihui.tools.R

abstract class SearchListHolder(view: ViewGroup, data: LiveData<SearchState>, private val bulkCallback: SearchCallbacks, callback: NoteActionListener)
    : SearchSectionHolder(view, data) {

    private val layoutManager: LinearLayoutManager

    protected val adapter: NotesAdapter

    private val fab: FloatingActionButton
    /**
     * Declared lateinit because the text selection listener built at the top of init refers to it
     * before it is assigned.
     */
    private lateinit var selectionController: BulkSelectionHelper
    private val toolbar: ViewGroup
    private val toolbarHelper: AppToolbar
    private val selectionToolbar: BulkSelectionController

    /**
     * Holds the last selected flag passed to renderSelection, so mode changes are reported once
     * and the empty-state logic leaves the fab alone in bulk mode.
     */
    private var bulkMode = false

    init {
        val textSelectionListener = object : TextSelectionListener {
            override fun isSelected(): Boolean = selectionController.hasSelection()

            override fun onSelected(id: String) {
                selectionController.toggleSelection(id)
            }
        }

        adapter = NotesAdapter(callback, textSelectionListener)

        layoutManager = if (isViewLandscape(view)) {
            GridLayoutManager(view.context, 2).apply {
                setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    // A missing item or a ListItem takes one column and a HeaderItem takes both.
                    // For example, a header at position 0 fills its row and the two notes after it
                    // share the next row.
                    override fun getSpanSize(position: Int): Int {
                        val item = adapter.getItem(position) ?: return 1
                        if (item is ListItem) {
                            return 1
                        }

                        return if (item is HeaderItem) 2 else 1
                    }
                })
            }
        } else {
            LinearLayoutManager(view.context)
        }

        adapter.setHasStableIds(true)

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        fab = view.findViewById(R.id.fab)

        selectionController = BulkSelectionHelper(
                "search_tasks",
                recyclerView,
                adapter,
                NoteSelectionHelper(adapter)
        )


        toolbar = view.findViewById(R.id.toolbar)
        toolbarHelper = AppToolbar(toolbar)

        // The toolbar stays hidden until a selection starts, and resetToolbar hides it again.
        toolbar.show(false)

        selectionToolbar = BulkSelectionController(
                context = view.context,
                root = view,
                bulkOptionsContainer = view.find(R.id.bulk_options_container),
                viewsToHide = listOf(fab),
                toolbar = toolbarHelper,
                resetToolbar = {
                    toolbar.show(false)
                },
                onBackNav = { selectionController.clearSelection() },
                onSelectAll = { selectionController.selectAll() },
                onAction = {
                    bulkCallback.onSelectionChanged(it, (this is SearchTasksListHolder), selectionController.selectedItems)
                    selectionController.clearSelection()
                }
        )

        selectionToolbar.setActions(SelectionActionSets.INSTANCE.pinnedActions)

        fab.show(true)

        fab.setOnClickListener {
            // Outside bulk mode, the fab starts the selection.
            selectionController.startSelection()
        }

        selectionController.addListener(this::renderSelection)

        if (!isViewLandscape(view)) {
            // Only the portrait list is attached here, so the landscape grid skips it.
            NotesAdapter.attachTo(recyclerView)
        }
    }

    override fun updateEmptyState(isEmpty: Boolean, state: SearchState) {
        super.updateEmptyState(isEmpty, state)

        // In bulk mode the fab is listed in viewsToHide, so its visibility is not touched here.
        if (!bulkMode) {
            fab.show(!isEmpty)
        }

        // The block is keyed on the mode tag value, and it only ever moves the fab to bottom
        // start. Nothing here moves it back.
        fab.onTagValueChange("mode", state.mode) {
            // Move the fab to the bottom start corner on the tag screen
            if (state.mode == SearchMode.TAG) {
                val lp = fab.layoutParams as FrameLayout.LayoutParams
                lp.gravity = Gravity.START or Gravity.BOTTOM
                fab.layoutParams = lp
            }
        }
    }

    private fun renderSelection(selected: Boolean, items: List<String>) {
        // Only transitions are reported. Selecting a second note while already in bulk mode
        // updates the count but sends no onOptionsChanged.
        if (bulkMode != selected) {
            bulkCallback.onOptionsChanged(selected,this is SearchTasksListHolder)
        }
        bulkMode = selected
        selectionToolbar.updateSelection(items.size, selected)

        if (selected) {
            toolbar.show(true)
        }

        recyclerView.onTagValueChange("selected", selected) { v ->
            val lp = v.layoutParams as ViewGroup.MarginLayoutParams
            // The list is pushed down 56dp while selection is active and returns to 0 when it
            // ends. The tag keeps the layout params from being reset on every call.
            lp.topMargin = if (selected) {
                v.dpToPx(56)
            } else {
                0
            }

            v.layoutParams = lp
        }
    }
}
