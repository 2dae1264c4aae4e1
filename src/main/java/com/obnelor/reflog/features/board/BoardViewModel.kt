/*
 * Drives the board screen from BoardEvent actions: list edits, archiving, reordering, deletion,
 * status toggles and item moves each write through the repositories, ask SyncHelper for a sync and
 * then call load, which rebuilds the whole BoardState from the database. load picks the selected
 * list, fetches progress for every list and sorts the selected list's drafts by that list's
 * sortOrder. A "note_updated_ui" subscription on ResultBus also triggers load. Each load runs in
 * its own launched coroutine and writes the state it built when it finishes.
 */
package com.obnelor.reflog.features.board

import android.graphics.Color
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.repository.BoardRepository
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.core.db.repository.RepeatingTaskRepository
import com.obnelor.reflog.core.networking.sync2.SyncHelper
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.dates.NoteDoneUpdater
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import org.threeten.bp.ZonedDateTime
import java.util.Locale

/**
 * The board screen: its lists, the selected list's items sorted by the list's sort order, and
 * the progress of every list. The last selected list is remembered.
 */
class BoardViewModel(
        private val boardRepository: BoardRepository,
        private val noteRepository: NoteRepository,
        private val rtaskRepository: RepeatingTaskRepository,
        private val syncHelper: SyncHelper,
        private val journey: UserJourneyTracker
) : StateViewModel<BoardState>(BoardState()) {

    /**
     * Used only for MoveItems; it appends moved notes after the target list's last position and
     * skips notes already on that list.
     */
    private val noteBoards = NoteBoardRepository(noteRepository, boardRepository)

    init {
        addSubscription(ResultBus.shared.subscribe("note_updated_ui") { load() })
    }

    override fun handleAction(action: Action) {
        // Snapshot taken before any launch: the coroutines below compare against this snapshot,
        // not against state written in the meantime, but they write through getState() so each
        // copy starts from the latest state.
        val state = getState()
        when (action) {
            is BoardEvent.Load -> load()
            is BoardEvent.ShowAllEvent -> select(action.list)
            is BoardEvent.ListTapEvent -> select(action.list)
            is BoardEvent.ShowAllLists -> setStateNow(state.copy(showingAllLists = true))
            is BoardEvent.HideAllLists -> setStateNow(state.copy(showingAllLists = false))
            is BoardEvent.OnboardingFinished -> load()
            is BoardEvent.ToggleArchiveEvent -> launch {
                val list = action.list
                // list is the copy from before the toggle, so isArchived flips from its old value,
                // and updatedAt is stamped so the change can be synced.
                boardRepository.createOrUpdateList(list.copy(isArchived = !list.isArchived, updatedAt = ZonedDateTime.now()))
                syncHelper.requestSync()
                // An archived list can't stay selected.
                if (!list.isArchived && state.selectedListId == list.id) {
                    setStateNow(getState().copy(selectedListId = null))
                }
                load()
            }
            is BoardEvent.ReorderListsEvent -> launch {
                // The position in the new order becomes the stored order, so three lists come out
                // as 0f, 1f and 2f.
                val items = action.lists.mapIndexed { index, list -> BoardListOrderUpdate.Item(list.id, index.toFloat()) }
                boardRepository.updateListOrders(items)
                syncHelper.requestSync()
                load()
            }
            is BoardEvent.CreateList -> launch {
                // The new list's order is the current count of lists, so with three lists it gets
                // 3f and lands after them. Color.parseColor throws IllegalArgumentException on a
                // color string it cannot parse. The returned list, not the one built here, is
                // handed to journey and selected.
                val created = boardRepository.createOrUpdateList(BoardList2(
                        id = "",
                        title = action.title,
                        color = Color.parseColor(action.color),
                        order = state.allLists.size.toFloat()))
                journey.setCurrentBoard(created)
                syncHelper.requestSync()
                select(created)
            }
            is BoardEvent.UpdateList -> launch {
                // An id missing from the last loaded lists ends the action without writing; a null
                // color keeps the old one.
                val list = state.allLists.firstOrNull { it.id == action.listId } ?: return@launch
                boardRepository.createOrUpdateList(list.copy(title = action.title,
                        color = action.color ?: list.color,
                        updatedAt = ZonedDateTime.now()))
                syncHelper.requestSync()
                load()
            }
            is BoardEvent.SortList -> launch {
                val list = state.allLists.firstOrNull { it.id == action.listId } ?: return@launch
                boardRepository.createOrUpdateList(list.copy(sortOrder = action.sortOrder, updatedAt = ZonedDateTime.now()))
                syncHelper.requestSync()
                load()
            }
            is BoardEvent.DeleteList -> launch {
                // A list known to the server is deleted there first; a local one only here.
                if (action.list.serverId != null) {
                    OnlineDeleteBoardListUseCase(boardRepository, noteRepository, rtaskRepository).deleteList(action.list, action.deleteItems)
                } else {
                    OfflineDeleteBoardListUseCase(boardRepository, rtaskRepository).deleteList(action.list, action.deleteItems)
                }
                // Clearing the selection lets load fall back to another active list.
                if (state.selectedListId == action.list.id) {
                    setStateNow(getState().copy(selectedListId = null))
                }
                ResultBus.notifyChanged()
                syncHelper.requestSync()
                load()
            }
            is BoardEvent.ToggleStatus -> launch {
                // Passes true when the note is not DONE and false when it is, so each tap flips
                // the status.
                NoteDoneUpdater(noteRepository).setDone(action.note.id, action.note.taskStatus != NoteStatus.DONE)
                syncHelper.requestSync()
                load()
            }
            is BoardEvent.MoveItems -> launch {
                // notify is true, so every moved note gets a new updated time; a null list takes
                // the notes off their list.
                noteBoards.updateProject(action.notes, action.list?.id, true)
                syncHelper.requestSync()
                ResultBus.notifyChanged()
                load()
            }
        }
    }

    /**
     * Remembers the list through journey, leaves the all-lists page and reloads so the new list's
     * drafts are shown.
     */
    private fun select(list: BoardList2) {
        journey.setDefaultBoard(list)
        setStateNow(getState().copy(selectedListId = list.id, showingAllLists = false))
        load()
    }

    private fun load() {
        launch {
            val lists = boardRepository.loadAllLists()
            val state = getState()
            val active = lists.filter { !it.isArchived }
            // Selection falls back in three steps, each accepted only if it names a non-archived
            // list: the current selectedListId, then the id from journey.getUserId(), then the
            // first active list; with no active list it is null.
            val selected = state.selectedListId?.takeIf { id -> active.any { it.id == id } }
                    ?: journey.getUserId()?.takeIf { id -> active.any { it.id == id } }
                    ?: active.firstOrNull()?.id
            val progress = boardRepository.loadListProgress(lists.map { it.id })
            val drafts = selected?.let { id ->
                val list = lists.first { it.id == id }
                sortNotes(boardRepository.loadDrafts(id), list.sortOrder, Locale.getDefault())
            } ?: emptyList()
            setStateNow(getState().copy(
                    isLoaded = true,
                    allLists = lists,
                    selectedListId = selected,
                    showingAllLists = state.showingAllLists || selected == null && lists.isNotEmpty(),
                    drafts = drafts,
                    progressMap = progress))
        }
    }

    /**
     * Lists can be added while fewer than the free quota exist, or with the add-on.
     */
    fun canAddList(unlocked: Boolean): Boolean = unlocked || getState().allLists.size < FREE_LISTS

    companion object {
        /**
         * With FREE_LISTS at 3, a fourth list is refused unless unlocked; archived lists count as
         * well, since allLists includes them.
         */
        const val FREE_LISTS = 3
    }
}
