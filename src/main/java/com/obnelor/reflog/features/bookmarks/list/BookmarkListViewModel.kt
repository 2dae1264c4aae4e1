/*
 * Loads every bookmark on Load and filters them by the current query whenever state is read; Query
 * only stores the text, so typing never reaches the repository.
 */
package com.obnelor.reflog.features.bookmarks.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.bookmark.support.BookmarkModel
import com.obnelor.reflog.bookmark.support.BookmarkRepository

/**
 * The bookmarks matching the query (all of them for a blank query).
 */
data class BookmarkListState(
        val shouldRender: Boolean = false,
        val all: List<BookmarkModel> = emptyList(),
        val query: String = ""
) {
    /**
     * The query is trimmed and matched case-insensitively against title or description, so " tea "
     * matches a title "Green Tea". A query typed before Load finishes still applies once all
     * arrives, since items is computed on each read.
     */
    val items: List<BookmarkModel>
        get() = if (query.isBlank()) all else all.filter {
            it.title.contains(query.trim(), ignoreCase = true) || it.description.contains(query.trim(), ignoreCase = true)
        }
}

sealed class BookmarkListAction : Action {
    object Load : BookmarkListAction()
    data class Query(val query: String) : BookmarkListAction()
}

class BookmarkListViewModel(private val repository: BookmarkRepository) : StateViewModel<BookmarkListState>(BookmarkListState()) {

    override fun handleAction(action: Action) {
        when (action) {
            is BookmarkListAction.Load -> launch {
                val bookmarks = repository.loadAll()
                setStateNow(getState().copy(shouldRender = true, all = bookmarks))
            }
            is BookmarkListAction.Query -> setStateNow(getState().copy(query = action.query))
        }
    }
}

class BookmarkListViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Returns a BookmarkListViewModel for any modelClass, built on the shared
        // BookmarkRepository instance.
        return BookmarkListViewModel(BookmarkRepository.instance) as T
    }
}
