/*
 * Keeps one checklist in editor state and stores each change. Editing actions build a new
 * Checklist2 and pass it to store, which puts it into state at once and then saves it on the IO
 * dispatcher through ChecklistStore. The UI therefore sees the change before the write finishes. A
 * new checklist has an empty id until the first AddItem generates one and emits Created.
 * SourceEvent loads a stored checklist from the dao only when its id differs from the one shown.
 */
package com.obnelor.reflog.features.checklist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.core.db.repository.ChecklistDao
import com.obnelor.reflog.core.db.repository.ChecklistDaoProvider
import com.obnelor.reflog.datetime.generateUuid
import com.obnelor.reflog.datetime.withIo
import org.threeten.bp.ZonedDateTime

/**
 * The checklist shown in an editor. checklist has no id until the first item is added.
 */
data class ChecklistState(
        val loaded: Boolean = false,
        val noteId: String? = null,
        val checklist: Checklist2 = Checklist2(id = "")
) {
    fun isLoaded(): Boolean = loaded

    /**
     * An empty id means the checklist doesn't exist yet, which is reported as null.
     */
    val id: String? get() = checklist.id.takeIf { it.isNotEmpty() }

    /**
     * The checklist to share, null when it has no items.
     */
    val text: Checklist2? get() = checklist.takeIf { it.items.isNotEmpty() }

    /**
     * With no items the header itself invites to add the first one.
     */
    fun showAddCta(): Boolean = checklist.items.isEmpty()
}

/**
 * These are actions the view sends, handled in handleAction.
 */
sealed class ChecklistEvent : Action {
    object Initialize : ChecklistEvent()
    object HeaderTapped : ChecklistEvent()

    /**
     * Shows the checklist with this id (null: none yet) for the given kind of editor.
     */
    data class SourceEvent(val checklistId: String?, val source: String) : ChecklistEvent()
    data class AddItem(val text: String) : ChecklistEvent()
    data class ItemUpdated(val item: ChecklistItem2, val source: String) : ChecklistEvent()
    /**
     * The item is dropped from the list and also passed to the store, which keeps it as a row
     * marked deleted.
     */
    data class Delete(val item: ChecklistItem2) : ChecklistEvent()
    data class ReorderFinished(val items: List<ChecklistItem2>) : ChecklistEvent()
}

sealed class ChecklistResultEvent : TransientEvent {
    /**
     * The first item created the checklist.
     */
    data class Created(val checklist: Checklist2) : ChecklistResultEvent()
}

/**
 * Adds, edits, ticks, deletes and reorders the items of one checklist, storing every change.
 */
class ChecklistViewModel(private val repository: ChecklistDao, private val store: ChecklistStore) : StateViewModel<ChecklistState>(ChecklistState()) {

    private var source: String? = null

    override fun handleAction(action: Action) {
        // One snapshot serves the branches that run right away; the async ones read state again.
        val state = getState()
        when (action) {
            is ChecklistEvent.Initialize -> if (!state.loaded) setStateNow(state.copy(loaded = true))
            is ChecklistEvent.HeaderTapped -> Unit
            is ChecklistEvent.SourceEvent -> {
                source = action.source
                // A null id or the id already shown loads nothing; reloading the same id would
                // replace the in-memory checklist with the stored copy.
                if (action.checklistId != null && action.checklistId != state.id) {
                    launch { load(action.checklistId) }
                }
            }
            is ChecklistEvent.AddItem -> addItem(action.text)
            is ChecklistEvent.ItemUpdated -> {
                val now = ZonedDateTime.now()
                val previous = state.checklist.items.firstOrNull { it.id == action.item.id }
                // completedAt is set to now when an item becomes done and cleared when it becomes
                // undone. If the done state is unchanged, or the item is new, only updatedAt
                // changes.
                val item = if (previous != null && previous.isDone != action.item.isDone) {
                    action.item.copy(updatedAt = now, completedAt = if (action.item.isDone) now else null)
                } else {
                    action.item.copy(updatedAt = now)
                }
                store(state.checklist.copy(items = ChecklistFormatter.replaceItem(state.checklist.items, item)))
            }
            is ChecklistEvent.Delete -> store(state.checklist.copy(items = state.checklist.items.filter { it.id != action.item.id }), listOf(action.item))
            is ChecklistEvent.ReorderFinished -> {
                // Positions are renumbered 0 to n−1 in the new order, so an item dragged to the
                // top gets 0.
                val items = action.items.mapIndexed { index, item -> item.copy(position = index) }
                store(state.checklist.copy(items = items))
            }
        }
    }

    private suspend fun load(id: String) {
        // A checklist not found leaves the state as it was.
        val checklist = withIo { repository.fetchChecklist(id, includeItems = false, allowTemplate = true) } ?: return
        setStateNow(getState().copy(loaded = true, checklist = checklist.toModel()))
    }

    /**
     * Does nothing while the checklist has no id.
     */
    suspend fun reload() {
        getState().id?.let { load(it) }
    }

    private fun addItem(text: String) {
        val current = getState().checklist
        // created is true only for the first item of a checklist with no id yet; that item also
        // generates the id.
        val created = current.id.isEmpty()
        val checklist = if (created) current.copy(id = generateUuid()) else current
        // The position equals the current count, so the new item goes last: with 3 items it gets
        // 3.
        val item = ChecklistItem2(id = generateUuid(), entryId = checklist.id, title = text, position = checklist.items.size)
        val updated = checklist.copy(items = checklist.items + item, updatedAt = ZonedDateTime.now())
        store(updated)
        // Created is posted after the state already holds the new checklist.
        if (created) {
            postEvent(ChecklistResultEvent.Created(updated))
        }
    }

    private fun store(checklist: Checklist2, removed: List<ChecklistItem2> = emptyList()) {
        // State is updated synchronously before the save is launched, so the list shown never
        // waits for the database.
        setStateNow(getState().copy(loaded = true, checklist = checklist))
        launch {
            withIo { store.save(checklist, removed) }
        }
    }
}

/**
 * Builds the view model with a fresh dao and store, whatever modelClass was asked for.
 */
class ChecklistViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ChecklistViewModel(ChecklistDaoProvider.create(), ChecklistStore()) as T
    }
}
