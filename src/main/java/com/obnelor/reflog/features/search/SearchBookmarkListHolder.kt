/*
 * Fills a search section with the bookmarks from the search state. Opening, exporting and tag taps
 * are passed straight to BookmarkListAdapter through the given callbacks. Each state change
 * replaces the whole item list, and the section shows its empty state when the list is empty.
 */
package com.obnelor.reflog.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import com.obnelor.reflog.bookmark.support.BookmarkModel
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.bookmarks.list.BookmarkListAdapter

class SearchBookmarkListHolder(
        view: ViewGroup,
        data: LiveData<SearchState>,
        openBookmark: (BookmarkModel) -> Unit,
        export: (BookmarkModel) -> Unit,
        openTag: (MiniTag) -> Unit
): SearchSectionHolder(view, data) {

    private val bookmarkAdapter: BookmarkListAdapter

    init {
        bookmarkAdapter = BookmarkListAdapter(
                context = view.context,
                recyclerView = recyclerView,
                invertElevation = true,
                openBookmark = openBookmark,
                exportBookmark = export,
                openTag = openTag
        )
    }

    /**
     * The adapter items and the empty flag come from the same list, so they always agree for a
     * given state.
     */
    override fun onStateChanged(state: SearchState) {
        bookmarkAdapter.setItems(state.bookmarks)
        updateEmptyState(state.bookmarks.isEmpty(), state)
    }
}
