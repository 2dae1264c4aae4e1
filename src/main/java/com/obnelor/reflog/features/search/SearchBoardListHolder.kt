/*
 * Fills a search section with the board lists from the search state, with dragging and archiving
 * turned off, and passes a picked list to onSelectList. Each state change replaces the adapter
 * items and updates the empty state when no boards match.
 */
package com.obnelor.reflog.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import app.ui.util.dpToPx
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.board.ui.BoardListAdapter

class SearchBoardListHolder(view: ViewGroup, data: LiveData<SearchState>, onSelectList: (BoardList2) -> Unit): SearchSectionHolder(view, data) {

    private val boardAdapter: BoardListAdapter = BoardListAdapter(
            context = view.context,
            recyclerView = recyclerView,
            dragEnabled = false,
            archiveEnabled = false,
            onSelectList = onSelectList
    )

    init {
        // Boards get 8dp of side and vertical padding inside the section.
        setSidePadding(view.dpToPx(8))
        setVerticalPadding(view.dpToPx(8))
    }

    override fun onStateChanged(state: SearchState) {
        boardAdapter.setItems(state.boards)
        updateEmptyState(state.boards.isEmpty(), state)
    }
}
