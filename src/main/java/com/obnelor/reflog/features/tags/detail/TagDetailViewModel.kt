/*
 * Turns the screen's actions into state and events for one tag. LoadState reads the tag through
 * TagStore or starts a blank one, colour changes only update state, Save checks the input and
 * writes, and Delete removes the tag and reports it. Store calls run inside withIo within launch.
 * Results come back as posted state or as TagDetailEvents.
 */
package com.obnelor.reflog.features.tags.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ui.util.resourceText
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.tags.createTag
import com.xiayihui.tools.R
import org.threeten.bp.ZonedDateTime

/**
 * Creates, edits and deletes one tag.
 */
class TagDetailViewModel(private val store: TagStore = TagStore()) : StateViewModel<TagDetailState>(TagDetailState()) {

    override fun handleAction(action: Action) {
        val state = getState()
        when (action) {
            is TagDetailEvent.LoadState -> {
                val id = action.tagId
                // A null id means a new tag: the state is marked loaded at once, with no tag and
                // no colour.
                if (id == null) {
                    postState(TagDetailState(isLoaded = true))
                } else {
                    launch {
                        val tag = withIo { store.find(id) }
                        // find skips deleted rows, so an id whose tag is gone closes the screen
                        // instead of opening an empty editor.
                        if (tag == null) {
                            postEvent(TagDetailEvents.Close)
                        } else {
                            postState(TagDetailState(isLoaded = true, tag = tag, tagColor = tag.color))
                        }
                    }
                }
            }
            is TagDetailEvent.UpdateTagColor -> postState(state.copy(tagColor = action.color))
            is TagDetailEvent.Save -> save(state, action)
            is TagDetailEvent.Delete -> {
                val tag = state.tag ?: return
                launch {
                    withIo { store.delete(tag.id) }
                    postEvent(TagDetailEvents.Deleted(tag.toMiniTag()))
                }
            }
            is TagDetailEvent.Back -> postEvent(TagDetailEvents.Close)
        }
    }

    /**
     * Nothing changed: close. A blank name: on back ask whether to discard, else say a name is
     * needed. A name another tag has: DuplicateTag. Otherwise the tag is stored and Updated sent.
     */
    private fun save(state: TagDetailState, action: TagDetailEvent.Save) {
        // A save that arrives before loading has finished closes without writing anything.
        if (!state.isLoaded) {
            postEvent(TagDetailEvents.Close)
            return
        }
        if (!state.hasChanges(action.title, action.description)) {
            postEvent(TagDetailEvents.Close)
            return
        }
        if (action.title.isBlank()) {
            postEvent(if (action.backRequested) TagDetailEvents.ShowConfirmation else TagDetailEvents.Message(resourceText(R.string.tag_name_hint)))
            return
        }
        launch {
            val existing = state.tag
            // The tag's own id is left out of the check, so re-saving a tag under its own name
            // passes. Renaming a tag to "work" while another live tag is named "Work" posts
            // DuplicateTag.
            if (withIo { store.nameTaken(action.title, existing?.id) }) {
                postEvent(TagDetailEvents.DuplicateTag)
                return@launch
            }
            val tag = if (existing == null) {
                createTag(action.title, action.description, state.tagColor)
            } else {
                existing.copy(name = action.title, description = action.description, color = state.tagColor,
                        updatedAt = ZonedDateTime.now().toEpochSecond())
            }
            val saved = withIo { store.save(tag) }
            // The current state is read again rather than the captured one, so a colour picked
            // while the coroutine ran is kept. The saved tag is stored so that a second save takes
            // the existing-tag branch with its id.
            setState(getState().copy(tag = saved))
            postEvent(TagDetailEvents.Updated(saved.toMiniTag()))
        }
    }
}

class TagDetailViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = TagDetailViewModel() as T
}
