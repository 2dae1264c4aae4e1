/*
 * Drives a RecyclerView strip of board list entries from BoardState. submitState turns the state
 * into adapter items: an all-lists toggle, one name chip per list, then a create entry. A
 * CompositeAdapter with one delegate per item kind binds them. Taps either dispatch BoardEvent
 * actions or call the caller's onAddNew and showDetails callbacks.
 */
package com.obnelor.reflog.features.board.ui

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.adapters.CompositeAdapter
import com.obnelor.reflog.base.adapters.DelegateAdapters
import com.obnelor.reflog.datetime.followItem
import com.obnelor.reflog.datetime.insertAt
import com.obnelor.reflog.datetime.nonNegativeOrNull
import com.obnelor.reflog.features.board.BoardEvent
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.board.BoardState
import com.obnelor.reflog.features.tags.color.TagColorHelper
import app.ui.util.ColorUtils
import app.ui.util.DimensionUtils
import app.ui.util.DrawableUtils
import app.ui.util.isLandscape
import app.ui.util.show
import com.xiayihui.tools.R

class BoardListsController(context: Context,
                           private val recyclerView: RecyclerView,
                           private val dispatch: (Action) -> Unit,
                           private val onAddNew: () -> Unit,
                           private val showDetails: (BoardList2) -> Unit) {

    private val adapter: CompositeAdapter
    private val defaultTextColor = ColorUtils.getThemeColor(context, R.attr.secondaryTextColor)
    private val tagColors = TagColorHelper(context)

    /**
     * Last submitted state. It is null until the first submitState and is read only by
     * scrollToList to detect a selection change.
     */
    private var boardState: BoardState? = null

    init {
        val tagBackgroundColor = ColorUtils.getThemeColor(context, R.attr.colorSecondary)
        val isLandscapeMode = context.isLandscape

        // Landscape stacks the entries vertically, and every other orientation lays them out as a
        // horizontal row.
        recyclerView.layoutManager = LinearLayoutManager(context, if (isLandscapeMode) {
            LinearLayoutManager.VERTICAL
        } else {
            LinearLayoutManager.HORIZONTAL
        }, false)

        adapter = CompositeAdapter(listOf(
                DelegateAdapters.delegate(R.layout.board_list_name_bubble_layout, ListName::class) { view, items, index ->
                    bindListNameView(view, items[index] as ListName)
                },

                DelegateAdapters.delegate(R.layout.board_create_list_item_layout, CreateBoardList::class) { view, items, index ->
                    setupCreateListClick(view, items[index] as CreateBoardList)
                },

                DelegateAdapters.delegate(R.layout.board_show_all_lists_item_layout, AllBoardLists::class) { view, items, index ->
                    bindAllListsView(view, items[index] as AllBoardLists)
                }
        ))

        recyclerView.adapter = adapter
    }

    private fun setupCreateListClick(view: View, item: CreateBoardList) {
        (view as TextView).setOnClickListener {
            onAddNew()
        }
    }

    private fun bindListNameView(view: View, item: ListName) {
        view as TextView

        val color = item.list.color ?: defaultTextColor
        // A selected chip gets a filled background tinted with the list color and text colored by
        // tagColors for that color. An unselected chip gets a 2dp outline and text in the list
        // color.
        if (item.selected) {
            view.setBackgroundResource(R.drawable.board_list_name_bubble_selected_background)
            view.background?.let { drawable ->
                DrawableUtils.updateColor(drawable, color)
            }

            view.setTextColor(tagColors.getTextColor(color))
        } else {
            view.setBackgroundResource(R.drawable.board_list_name_bubble_unselected_background)
            view.background?.let { drawable ->
                DrawableUtils.updateStroke(drawable, DimensionUtils.dpToPx(view, 2), color)
            }

            view.setTextColor(color)
        }

        view.text = item.list.title

        // Tapping an unselected chip dispatches ShowAllEvent to select it, while tapping the chip
        // that is already selected opens its details instead.
        view.setOnClickListener {
            if (!item.selected) {
                dispatch(BoardEvent.ShowAllEvent(item.list, "header"))
            } else {
                showDetails(item.list)
            }
        }

        // This is posted to the view's queue, so the selected flag is applied after the current
        // bind finishes rather than inside it.
        view.post {
            view.isSelected = item.selected
        }
    }

    private fun bindAllListsView(view: View, item: AllBoardLists) {
        view.isSelected = item.selected
        view.setOnClickListener {
            if (!item.selected) {
                dispatch(BoardEvent.ShowAllLists())
            } else {
                dispatch(BoardEvent.HideAllLists)
            }
        }
    }


    fun submitState(state: BoardState) {

        // For lists A (id 1) and B (id 2) with selectedListId 2 and showingAllLists false, the
        // items become AllBoardLists(false), ListName(A, false), ListName(B, true),
        // CreateBoardList.
        val list = state.lists
                .map { list ->
                    ListName(list, state.selectedListId == list.id)
                }.insertAt(AllBoardLists(state.showingAllLists), 0)

        val items = list + CreateBoardList


        adapter.updateItems(items)
        // The strip is hidden when there are no lists, even though the create entry is still in
        // the adapter.
        recyclerView.show(state.lists.isNotEmpty())

        // This runs after updateItems so the position lookup sees the new items. It also runs
        // before boardState is replaced so it compares against the previous selection.
        scrollToList(boardState, state)

        boardState = state
    }

    private fun scrollToList(oldState: BoardState?, newState: BoardState) {
        // An unchanged selection skips scrolling entirely, including null on both sides, such as a
        // first submission with nothing selected.
        if (oldState?.selectedListId == newState.selectedListId) {
            return
        }

        // Falls back to the first item when there is no selection or it isn't in the adapter.
        newState.selectedListId?.let { selection ->
            adapter.findPosition {
                it is ListName && it.list.id == selection
            }.nonNegativeOrNull()?.let { position ->
                recyclerView.followItem(position)
            }
        } ?: recyclerView.followItem(0)
    }

    fun setVisible(visible: Boolean) {
        recyclerView.show(visible)
    }

}
