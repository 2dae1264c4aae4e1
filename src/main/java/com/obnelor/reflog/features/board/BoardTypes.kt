package com.obnelor.reflog.features.board

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.note.Note
import com.obnelor.reflog.features.note.Note2

/**
 * Taps on the cards of the board.
 */
interface BoardCallback {
    fun openDraft(note: Note)
    fun openTag(tag: MiniTag)
    fun toggleStatus(note: Note)
    fun onItemLongPressed(holder: BoardViewHolder)
}

/**
 * Where a list change came from.
 */
enum class BoardSource { CREATE, UPDATE, ARCHIVE, DELETE, SORT }

sealed class BoardEvent : Action {
    object Load : BoardEvent()

    /**
     * Shows the items of one list; source tells which control opened it.
     */
    data class ShowAllEvent(val list: BoardList2, val source: String) : BoardEvent()
    class ShowAllLists : BoardEvent()
    object HideAllLists : BoardEvent()
    data class ToggleArchiveEvent(val list: BoardList2) : BoardEvent()
    data class ListTapEvent(val list: BoardList2) : BoardEvent()
    data class ReorderListsEvent(val lists: List<BoardList2>) : BoardEvent()
    object OnboardingFinished : BoardEvent()

    data class CreateList(val title: String, val color: String) : BoardEvent()
    data class UpdateList(val listId: String, val title: String, val color: Int?) : BoardEvent()
    data class SortList(val listId: String, val sortOrder: SortOrder) : BoardEvent()
    data class DeleteList(val list: BoardList2, val deleteItems: Boolean) : BoardEvent()
    data class ToggleStatus(val note: Note2) : BoardEvent()
    data class MoveItems(val notes: List<Note2>, val list: BoardList2?) : BoardEvent()
}

/**
 * The board: its lists, the selected list with its items and progress, or the page of all
 * lists.
 */
data class BoardState(
        val isLoaded: Boolean = false,
        val allLists: List<BoardList2> = emptyList(),
        val selectedListId: String? = null,
        val showingAllLists: Boolean = false,
        val drafts: List<Note2> = emptyList(),
        val progressMap: Map<String, BoardListProgress>? = null
) {
    val activeLists: List<BoardList2> get() = allLists.filter { !it.isArchived }
    val archivedLists: List<BoardList2> get() = allLists.filter { it.isArchived }

    /**
     * The lists of the strip: the active ones.
     */
    val lists: List<BoardList2> get() = activeLists

    val selectedList: BoardList2? get() = allLists.firstOrNull { it.id == selectedListId }

    val selectedProgress: BoardListProgress? get() = selectedListId?.let { progressMap?.get(it) }
}
