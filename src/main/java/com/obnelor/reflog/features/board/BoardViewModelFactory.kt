/*
 * Builds the board screen's view model from a note DAO, note and repeating-task repositories, a
 * sync helper and a journey tracker, each made by its own factory.
 */
package com.obnelor.reflog.features.board

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.core.db.repository.NoteDaoProvider
import com.obnelor.reflog.core.networking.sync2.SyncHelper
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker

class BoardViewModelFactory : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Returns a BoardViewModel whatever modelClass is requested, and the cast to T is
        // unchecked.
        return BoardViewModel(
            NoteDaoProvider.create(),
            DbNoteRepository.create(),
            DbRepeatingTaskRepository.factory.create(),
            SyncHelper.instance.create(),
            UserJourneyTracker.create()
        ) as T
    }

}
