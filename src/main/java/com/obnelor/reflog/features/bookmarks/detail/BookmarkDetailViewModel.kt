/*
 * Holds the state of the bookmark editor and turns BookmarkAction, priority and tag actions into
 * state changes and one-off BookmarkEvents. Init.Existing loads a stored bookmark in EDIT mode,
 * and Init.Create starts an empty one in CREATE mode; both set shouldBind so the view can fill its
 * fields. Text, priority, tags and checklist id stay in state until submit, which checks the
 * input, builds the bookmark from the state and the submitted text, saves it and switches to EDIT.
 * Close, DiscardRequested, Updated and Deleted tell the screen what to do next.
 */
package com.obnelor.reflog.features.bookmarks.detail

import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.bookmark.support.Bookmark
import com.obnelor.reflog.bookmark.support.BookmarkRepository
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.repository.ChecklistDao
import com.obnelor.reflog.features.checklist.Checklist2
import com.obnelor.reflog.features.checklist.ChecklistFormatter
import com.obnelor.reflog.features.checklist.ChecklistSnapshot
import com.obnelor.reflog.features.tags.component.TagAction
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.priority.PriorityAction
import com.obnelor.reflog.tracking.EventBus
import org.threeten.bp.ZonedDateTime

enum class BookmarkMode { CREATE, EDIT }

/**
 * The bookmark being edited. titleDraft and descriptionDraft keep the text handed over when the
 * view went away; shouldBind is false until the bookmark is ready.
 */
data class BookmarkEditState(
        val shouldBind: Boolean = false,
        val mode: BookmarkMode = BookmarkMode.CREATE,
        val bookmark: Bookmark = emptyBookmark(),
        val titleDraft: String = "",
        val descriptionDraft: String = "",
        val priority: Priority = Priority.UNPRIORITZED,
        val tags: Set<MiniTag> = emptySet(),
        val checklist: BookmarkChecklistState = BookmarkChecklistState(),
        val params: NewBookmarkParams? = null
)

/**
 * The checklist linked to the bookmark; id is null until one is created.
 */
data class BookmarkChecklistState(val id: String? = null)

/**
 * Actions of the editor; Submit carries the title, text and checklist as they stand in the view.
 */
sealed class BookmarkAction : Action {
    sealed class Init : BookmarkAction() {
        data class Existing(val id: String) : Init()
        data class Create(val params: NewBookmarkParams?) : Init()
    }

    object DeleteBookmark : BookmarkAction()
    object CancelEdit : BookmarkAction()
    data class ChecklistCreated(val checklist: Checklist2) : BookmarkAction()
    data class UpdateText(val title: String, val description: String) : BookmarkAction()

    /**
     * Saves; close leaves the screen afterwards.
     */
    data class Submit(val title: String, val description: String, val checklist: ChecklistSnapshot?, val close: Boolean) : BookmarkAction()
}

/**
 * One-off messages to the screen, posted with postEvent rather than kept in state.
 */
sealed class BookmarkEvent : TransientEvent {
    object Close : BookmarkEvent()
    object DiscardRequested : BookmarkEvent()
    data class Updated(val bookmark: Bookmark) : BookmarkEvent()
    data class Deleted(val bookmark: Bookmark) : BookmarkEvent()
}

/**
 * Creates, edits and deletes one bookmark (template).
 */
class BookmarkDetailViewModel(
        private val repository: BookmarkRepository,
        @Suppress("unused") private val checklistDao: ChecklistDao,
        private val eventBus: EventBus,
        private val journey: UserJourneyTracker
) : StateViewModel<BookmarkEditState>(BookmarkEditState()) {

    /**
     * Applies block to the current state and stores the result at once.
     */
    private fun update(block: (BookmarkEditState) -> BookmarkEditState) = setStateNow(block(getState()))

    override fun handleAction(action: Action) {
        val state = getState()
        when (action) {
            is BookmarkAction.Init.Existing -> launch {
                val bookmark = repository.load(action.id)
                // A missing bookmark closes the screen instead of binding an empty one.
                if (bookmark == null) {
                    postEvent(BookmarkEvent.Close)
                    return@launch
                }
                setStateNow(BookmarkEditState(shouldBind = true, mode = BookmarkMode.EDIT, bookmark = bookmark,
                        priority = bookmark.priority, tags = bookmark.tags,
                        checklist = BookmarkChecklistState(bookmark.checklist?.id)))
            }
            is BookmarkAction.Init.Create -> if (!state.shouldBind) {
                setStateNow(BookmarkEditState(shouldBind = true, params = action.params))
            }
            is BookmarkAction.UpdateText -> update { it.copy(titleDraft = action.title, descriptionDraft = action.description) }
            is BookmarkAction.ChecklistCreated -> update {
                it.copy(checklist = BookmarkChecklistState(action.checklist.id))
            }
            is BookmarkAction.CancelEdit -> Unit
            is BookmarkAction.DeleteBookmark -> launch {
                // Only a stored bookmark is deleted; a new one has nothing stored and just closes.
                if (state.mode == BookmarkMode.EDIT) {
                    repository.delete(state.bookmark)
                    postEvent(BookmarkEvent.Deleted(state.bookmark))
                } else {
                    postEvent(BookmarkEvent.Close)
                }
            }
            is BookmarkAction.Submit -> submit(state, action)
            is PriorityAction.UpdatePriority -> update { it.copy(priority = action.priority) }
            is TagAction.SelectTag -> update { it.copy(tags = it.tags + action.tag) }
            is TagAction.DeselectTag -> update { it.copy(tags = it.tags.filter { t -> t.id != action.tag.id }.toSet()) }
        }
    }

    private fun submit(state: BookmarkEditState, action: BookmarkAction.Submit) {
        // A checklist whose id is empty counts as none, both for the emptiness test and for
        // saving.
        val checklist = action.checklist?.checklist?.takeIf { it.id.isNotEmpty() }
        // A bookmark needs a title or a text: an empty new one is dropped, an emptied stored one
        // asks whether to discard the changes.
        if (action.title.isBlank() && action.description.isBlank()) {
            // A new bookmark with blank title and text still asks to discard when its checklist
            // has items; only with no items does it close.
            if (state.mode == BookmarkMode.CREATE && checklist?.items.isNullOrEmpty()) {
                postEvent(BookmarkEvent.Close)
            } else {
                postEvent(BookmarkEvent.DiscardRequested)
            }
            return
        }

        // An unchanged stored bookmark skips the save; close decides whether the screen leaves
        // anyway.
        if (state.mode == BookmarkMode.EDIT && !state.hasChangesOrFlag(action.title, action.description, checklist != null)) {
            if (action.close) {
                postEvent(BookmarkEvent.Close)
            }
            return
        }

        launch {
            val now = ZonedDateTime.now()
            // created is stamped only on the first save and kept afterwards; the checklist
            // metadata is rebuilt from a submitted checklist, or else kept from the stored
            // bookmark.
            val bookmark = state.bookmark.copy(
                    title = action.title,
                    description = action.description,
                    priority = state.priority,
                    tags = state.tags,
                    updated = now,
                    created = if (state.mode == BookmarkMode.CREATE) now else state.bookmark.created,
                    checklist = checklist?.let { ChecklistFormatter.toMetadata(it) } ?: state.bookmark.checklist
            )
            // The save gets the submitted checklist's id, or else the one remembered from
            // ChecklistCreated or the load, and the returned bookmark is given the state's tags.
            val saved = repository.save(bookmark, checklist?.id ?: state.checklist.id).copy(tags = state.tags)
            if (state.mode == BookmarkMode.CREATE) {
                journey.setSortOrder(saved)
                eventBus.logMessage("bookmark created")
            }
            // Switching to EDIT with the saved bookmark makes later submits keep its created time
            // and go through the change check.
            setStateNow(getState().copy(mode = BookmarkMode.EDIT, bookmark = saved))
            postEvent(BookmarkEvent.Updated(saved))
        }
    }
}
