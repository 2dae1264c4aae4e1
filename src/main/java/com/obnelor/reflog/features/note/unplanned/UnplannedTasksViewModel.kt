/*
 * Holds the state of one task list and runs its actions. LoadScreen picks a provider for the list
 * kind and stores the params. Each later action ends in reload, which reads the sort mode, loads
 * notes and board names, filters and sorts inside withIo, and publishes everything in one state
 * copy. Some actions also call ResultBus.notifyChanged, and a bus message on note_updated_ui makes
 * this model reload too.
 */
package com.obnelor.reflog.features.note.unplanned

import app.ui.util.resourceText
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.events.common.UndoEvent
import com.obnelor.reflog.core.db.repository.BoardRepository
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.note.NoteSource2
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.dates.BulkAction
import com.obnelor.reflog.features.note.dates.BulkActionHandler
import com.obnelor.reflog.features.note.dates.DeleteNoteUseCase
import com.obnelor.reflog.features.note.dates.NoteDoneUpdater
import com.obnelor.reflog.features.note.dates.RescheduleUseCase
import com.xiayihui.tools.R
import java.util.Locale

/**
 * The task lists (unplanned tasks and notes, overdue tasks, completed tasks of a list). The
 * provider picked by the screen kind loads, filters and sorts the notes; this model runs the
 * actions on them and reloads.
 */
class UnplannedTasksViewModel(
        private val repository: NoteRepository,
        private val boardRepository: BoardRepository
) : StateViewModel<UnplannedState>(UnplannedState()) {

    /**
     * Stays EmptyTasksProvider until a LoadScreen action arrives; only this class can replace it.
     */
    var provider: TaskListProvider = EmptyTasksProvider()
        private set

    private var params: Map<String, Any?> = emptyMap()

    private val bulkActionHandler = BulkActionHandler(repository, boardRepository)

    init {
        // Notes changed elsewhere (editor, widgets, other lists) reload the list.
        addSubscription(ResultBus.shared.subscribe("note_updated_ui") { reload() })
    }

    override fun handleAction(action: Action) {
        when (action) {
            is UnplannedAction.LoadScreen -> {
                provider = providerFor(action.kind)
                params = action.params
                provider.setParams(action.params)
                reload()
            }
            is UnplannedAction.Reload -> reload()
            is UnplannedAction.ToggleTaskStatus -> launch {
                // Uses the note already in the state first and falls back to the repository; an
                // unknown id ends the action without any change.
                val note = getState().notes.firstOrNull { it.id == action.noteId } ?: repository.loadNote(action.noteId) ?: return@launch
                // Flips the status: a DONE task becomes pending, any other status becomes done.
                val done = note.taskStatus != NoteStatus.DONE
                NoteDoneUpdater(repository).setDone(note.id, done)
                // Only a fresh tick offers undo. The undo action carries undo = true and finds the
                // task DONE, so it unticks it without posting another undo.
                if (done && !action.undo) {
                    postEvent(UndoEvent(resourceText(R.string.task_marked_done_message), UnplannedAction.ToggleTaskStatus(note.id, true)))
                }
                reload()
            }
            is UnplannedAction.ShowCompleted -> {
                // Passes a one-entry map; reload later reads the flag back through getParam.
                provider.setParams(mapOf(SHOW_COMPLETED to action.show))
                setStateNow(getState().copy(showCompleted = action.show))
                postEvent(AsyncResult.RefreshActions)
                reload()
            }
            is UnplannedAction.SetSortOrder -> {
                // The code is stored in the provider first so the next reload reads it from
                // getIntParam. A provider that ignores the key falls back to the state's order,
                // which is set next.
                provider.setIntParam(SORT_MODE, action.order.code)
                setStateNow(getState().copy(sortOrder = action.order))
                reload()
            }
            is UnplannedAction.Reschedule -> launch {
                RescheduleUseCase(repository).change(listOf(action.note), action.date, action.time)
                ResultBus.notifyChanged()
                reload()
            }
            is UnplannedAction.MoveToBoard -> launch {
                bulkActionHandler.processAction(BulkAction.UpdateBoard(listOf(action.note), action.list))
                reload()
            }
            is UnplannedAction.DeleteNote -> launch {
                DeleteNoteUseCase(repository).deleteNote(action.note, NoteSource2.OTHER)
                reload()
            }
            is BulkAction -> launch {
                bulkActionHandler.processAction(action)
                ResultBus.notifyChanged()
                reload()
            }
        }
    }

    /**
     * An UNSUPPORTED kind gets the empty provider. The when is an expression with no else, so
     * adding a kind without a branch here fails to compile.
     */
    private fun providerFor(kind: UnplannedKind): TaskListProvider {
        return when (kind) {
            UnplannedKind.UNPLANNED_TASKS -> UnplannedFeature()
            UnplannedKind.UNPLANNED_NOTES -> UnplannedNotesProvider()
            UnplannedKind.OVERDUE_TASKS -> OverdueTasksProvider(ReflogApp.getInstance())
            UnplannedKind.BOARD_LIST_COMPLETED_TASKS -> BoardListCompletedProvider()
            UnplannedKind.UNSUPPORTED -> EmptyTasksProvider()
        }
    }

    private fun reload() {
        // Takes copies of provider and params before launching, so a load that has started keeps
        // the pair it began with even if LoadScreen replaces them.
        val provider = this.provider
        val params = this.params
        launch {
            // Order of precedence: the provider's stored code, then the state's current code,
            // turned back into a NoteSortOrder.
            val sortOrder = fromSortIndex(provider.getIntParam(SORT_MODE) ?: getState().sortOrder.code)
            val notes = provider.loadNotes(repository, params)
            val boards = boardRepository.loadListNames()
            val items = withIo { provider.filterAndSort(notes, boards, sortOrder, Locale.getDefault(), params) }
            // showCompleted is true only when the provider's param is exactly true, so a missing
            // key hides completed tasks.
            setStateNow(getState().copy(isLoaded = true, notes = notes, items = items, boards = boards, sortOrder = sortOrder,
                    showCompleted = provider.getParam(SHOW_COMPLETED) == true))
        }
    }

    /**
     * Reads the active board lists inside withIo.
     */
    suspend fun loadBoards(): List<BoardList2> = withIo { boardRepository.getActiveBoardLists() }

    fun loadParams(): Map<String, Any?> = params

    fun onBackPressed() {
        postEvent(AsyncResult.CloseScreen)
    }

    companion object {
        private const val SHOW_COMPLETED = "show_completed"
        private const val SORT_MODE = "sort_mode"
    }
}
