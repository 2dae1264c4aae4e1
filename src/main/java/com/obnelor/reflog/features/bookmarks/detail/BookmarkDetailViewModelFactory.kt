/*
 * Builds the bookmark detail view model from the shared repository, a DAO from
 * ChecklistDaoProvider, the app event bus and the journey tracker.
 */
package com.obnelor.reflog.features.bookmarks.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.bookmark.support.BookmarkRepository
import com.obnelor.reflog.core.db.repository.ChecklistDaoProvider
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker

class BookmarkDetailViewModelFactory: ViewModelProvider.Factory {
    /**
     * Whatever modelClass asks for, a BookmarkDetailViewModel is returned, so the unchecked cast
     * holds only when callers request that class.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return BookmarkDetailViewModel(
            BookmarkRepository.instance,
            ChecklistDaoProvider.create(),
            ReflogApp.instance.eventBus,
            UserJourneyTracker.instance
        ) as T
    }
}
