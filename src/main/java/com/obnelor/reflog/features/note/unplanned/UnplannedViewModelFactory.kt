/*
 * Builds the unplanned-tasks view model for a ViewModelProvider, giving it newly created note and
 * board repositories.
 */
package com.obnelor.reflog.features.note.unplanned

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbBoardRepository

class UnplannedViewModelFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is unchecked: an UnplannedTasksViewModel is returned whatever modelClass asks
        // for.
        @Suppress("UNCHECKED_CAST")
        return UnplannedTasksViewModel(
                repository = DbNoteRepository.create(),
                boardRepository = DbBoardRepository.create()
        ) as T
    }
}
