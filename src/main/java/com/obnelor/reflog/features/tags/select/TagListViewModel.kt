/*
 * Keeps the full tag list in allTags and derives the shown tags from it and the query, so typing
 * never goes back to the repository. Loaded sets the mode and starts a load, which reads the tags
 * inside withIo and dispatches TagsLoaded. TagsLoaded stores the tags and marks the state loaded.
 * A tap toggles the tag by id in SELECT mode and opens it otherwise. Done posts the selection on
 * the ResultBus and asks the screen to close.
 */
package com.obnelor.reflog.features.tags.select

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.repository.TagRepository
import com.obnelor.reflog.core.db.repository.TagRepositoryProvider
import com.obnelor.reflog.datetime.withIo

/**
 * The tag list and selection screen. editable is true on the selection path.
 */
class TagListViewModel(
    private val editable: Boolean,
    private val repository: TagRepository = TagRepositoryProvider.create()
) : StateViewModel<TagListState>(TagListState()) {

    init {
        // A tag created, renamed or deleted from this screen reloads the list.
        addSubscription(ResultBus.shared.subscribe("tag_updated") { reload() })
        addSubscription(ResultBus.shared.subscribe("tag_deleted") { reload() })
    }

    override fun handleAction(action: Action) {
        val state = getState()
        when (action) {
            is TagListAction.Loaded -> {
                // Unless editable is true, the screen stays in VIEW mode whatever mode it is asked
                // for.
                setState(state.copy(mode = if (editable) action.mode else SelectionMode.VIEW))
                load(action.selectedIds, null)
            }
            is TagListAction.TagsLoaded -> postState(
                state.copy(isLoaded = true, tags = filter(action.tags, state.query), selectedTags = action.selected)
                    .also { allTags = action.tags }
            )
            is TagListAction.QueryChanged -> {
                if (action.query != state.query) {
                    // Filtering uses the cached allTags, so a query typed before TagsLoaded
                    // arrives filters an empty list. TagsLoaded then filters again with the stored
                    // query.
                    postState(state.copy(query = action.query, tags = filter(allTags, action.query)))
                }
            }
            is TagListAction.TagTapped -> {
                if (state.mode == SelectionMode.SELECT) {
                    // Membership is checked by id, so a changed copy of a selected tag still
                    // counts as selected and toggles off.
                    val selected = if (state.selectedTags.any { it.id == action.tag.id }) {
                        state.selectedTags.filter { it.id != action.tag.id }
                    } else {
                        state.selectedTags + action.tag
                    }
                    postState(state.copy(selectedTags = selected))
                } else {
                    postEvent(OpenTagDetail(action.tag))
                }
            }
            is TagListAction.TagHeld -> postEvent(OpenTagDetail(action.tag))
            is TagListAction.TagBadgeTapped -> {
                val selected = state.selectedTags.filter { it.id != action.tag.id }
                postState(state.copy(selectedTags = selected))
            }
            is TagListAction.DoneClicked -> {
                // The selected tags go out as a set, passed through AnalyticsParams.of, under
                // "tags_selected", the key ManageTagsComponent listens on. TransientOneShot then
                // closes the screen.
                ResultBus.shared.post("tags_selected", AnalyticsParams.of(state.selectedTags.toSet()))
                postEvent(TransientOneShot)
            }
        }
    }

    private var allTags: List<MiniTag> = emptyList()

    /** Every tag matching the query, selected or not: the screen reads no tags here as none at all. */
    private fun filter(tags: List<MiniTag>, query: String): List<MiniTag> {
        // For example, the query " ab " is trimmed to "ab" and keeps "Lab" and "ABC"; a blank
        // query keeps every tag.
        val q = query.trim()
        return tags.filter { q.isEmpty() || it.name.contains(q, ignoreCase = true) }
    }

    private fun reload() {
        // Before the first load there is no selection to keep, so update notices are ignored until
        // then.
        if (getState().isLoaded) {
            load(null, getState().selectedTags)
        }
    }

    private fun load(selectedIds: List<String>?, selected: List<MiniTag>?) {
        launch {
            val tags = withIo { repository.getTagsMatching("") }
            val chosen = if (selectedIds != null) {
                // An empty id list skips the repository lookup.
                withIo { if (selectedIds.isEmpty()) emptyList() else repository.findTags(selectedIds) }
            } else {
                // Tags deleted meanwhile drop out of the selection.
                selected.orEmpty().mapNotNull { s -> tags.firstOrNull { it.id == s.id } }
            }
            dispatch(TagListAction.TagsLoaded(tags, chosen))
        }
    }
}

class TagListViewModelFactory(private val editable: Boolean) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = TagListViewModel(editable) as T
}
