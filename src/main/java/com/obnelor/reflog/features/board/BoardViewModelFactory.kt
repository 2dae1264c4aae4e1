package com.obnelor.reflog.features.board

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.core.db.repository.DbBoardRepository
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker

class BoardViewModelFactory : ViewModelProvider.Factory {

    /**
     * modelClass is never checked: every call builds a BoardViewModel and casts it to T, whatever
     * class was requested.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BoardViewModel(
            DbBoardRepository.create(),
            DbNoteRepository.create(),
            DbRepeatingTaskRepository.create(),
            UserJourneyTracker.instance
        ) as T
    }

}
