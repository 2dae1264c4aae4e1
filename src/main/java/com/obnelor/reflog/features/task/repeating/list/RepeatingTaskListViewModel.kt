/*
 * Loads the state of the repeating task list. On the Empty action it fetches every repeating task,
 * drops the deleted ones, loads the board list names and publishes them together as one loaded
 * state. ViewModelFactory builds this view model with the database repositories.
 */
package com.obnelor.reflog.features.task.repeating.list

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.repository.BoardRepository
import com.obnelor.reflog.core.db.repository.DbBoardRepository
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.core.db.repository.RepeatingTaskRepository

class RepeatingTaskListViewModel(
    private val repository: RepeatingTaskRepository,
    private val boardRepository: BoardRepository
) : StateViewModel<RepeatingTaskListState>(RepeatingTaskListState()) {

    override fun handleAction(action: Action) {
        when (action) {
            is RepeatingTaskListEvent.Empty -> launch {
                // Each Empty action reloads from scratch and replaces the whole state, so
                // repeating it refreshes the list.
                val tasks = repository.getAll().filter { !it.deleted }
                val boards = boardRepository.loadListNames()
                setStateNow(RepeatingTaskListState(isLoaded = true, tasks = tasks, selection = boards))
            }
        }
    }

    /**
     * Forwards state updates to a plain callback for as long as the owner's lifecycle allows, and
     * the callback may receive null.
     */
    fun observe(owner: LifecycleOwner, observer: (RepeatingTaskListState?) -> Unit) {
        observeState(owner) { observer(it) }
    }
}

class ViewModelFactory : ViewModelProvider.Factory {
    /**
     * The cast is unchecked because the factory returns this view model whatever class is
     * requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RepeatingTaskListViewModel(DbRepeatingTaskRepository.create(), DbBoardRepository.create()) as T
    }
}
