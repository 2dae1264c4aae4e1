/*
 * Turns a TagFilterState and a TagAction into a new state, with each tag keyed by id in allTags,
 * selectedTags and deselectedTags. Every branch builds a new state through copy and never changes
 * the one passed in. Select and deselect move one tag between the two selection maps, and single
 * removal drops an id from all three maps. Update only replaces entries whose id is already
 * present.
 */
package com.obnelor.reflog.features.tags.component

import com.obnelor.reflog.core.db.entity.MiniTag

object TagReducer {

  fun reduce(state: TagFilterState, action: TagAction): TagFilterState {

    // Before initialization, every action is dropped and the same state is returned.
    if (!state.initialized) {
      return state
    }

    return when(action) {
      is TagAction.SelectTag -> {
        selectTag(state, action.tag)
      }

      is TagAction.DeselectTag -> {
        deselectTag(state, action.tag)
      }

      is TagAction.RemoveTags -> {
        removeTags(state, action.tags)
      }

      is TagAction.RemoveTagEverywhere -> {
        removeTag(state, action.tag)
      }

      is TagAction.UpdateTag -> {
        updateTag(state, action.tag)
      }
    }
  }

  /**
   * This moves the tag rather than copying it, so after the call its id is in selectedTags but not
   * in deselectedTags.
   */
  private fun selectTag(state: TagFilterState, tag: MiniTag): TagFilterState {
    return state.copy(
        selectedTags = state.selectedTags + (tag.id to tag),
        deselectedTags = state.deselectedTags.minus(tag.id)
    )
  }

  private fun removeTag(state: TagFilterState, tag: MiniTag): TagFilterState {
    return state.copy(
        allTags = state.allTags.minus(tag.id),
        selectedTags = state.selectedTags.minus(tag.id),
        deselectedTags = state.deselectedTags.minus(tag.id)
    )
  }

  private fun deselectTag(state: TagFilterState, tag: MiniTag): TagFilterState {
    return state.copy(
        selectedTags = state.selectedTags.minus(tag.id),
        deselectedTags = state.deselectedTags + (tag.id to tag)
    )
  }

  private fun replaceTagIfPresent(map: Map<String, MiniTag>, tag: MiniTag): Map<String, MiniTag> {
    return if (map.containsKey(tag.id)) {
      // Only existing keys are overwritten, so updateTag never adds a tag to a map it was missing
      // from.
      map + (tag.id to tag)
    } else {
      map
    }
  }

  private fun updateTag(state: TagFilterState, tag: MiniTag): TagFilterState {
    return state.copy(
        allTags = replaceTagIfPresent(state.allTags, tag),
        selectedTags = replaceTagIfPresent(state.selectedTags, tag),
        deselectedTags = replaceTagIfPresent(state.deselectedTags, tag)
    )
  }

  /**
   * Leaves allTags unchanged and rebuilds both selection maps. For example, allTags {a, b} with
   * tags {b, c} gives selectedTags {c} and deselectedTags {a}.
   */
  private fun removeTags(state: TagFilterState, tags: Set<MiniTag>): TagFilterState {
    return state.copy(
        selectedTags = tags
            .filter { !state.allTags.containsKey(it.id) }
            .map { it.id to it }
            .toMap(),

        deselectedTags = state.allTags.filter { map -> tags.none { it.id == map.key } }
    )
  }
}
