package com.obnelor.reflog.features.tags.component

import com.obnelor.reflog.core.db.entity.MiniTag

/**
 * The tags of an item being edited, keyed by tag id. allTags are the tags it had when loaded;
 * selectedTags are the ones chosen since (the tags it must have), deselectedTags the loaded ones
 * taken off (the tags it must not have). loading is set by the editors once the item's tags are in,
 * and only then do tag actions apply.
 */
data class TagFilterState(
    val loading: Boolean = false,
    val allTags: Map<String, MiniTag> = emptyMap(),
    val selectedTags: Map<String, MiniTag> = emptyMap(),
    val deselectedTags: Map<String, MiniTag> = emptyMap()
) {
    val initialized: Boolean get() = loading

    val requiredTags: Map<String, MiniTag> get() = selectedTags

    val excludedTags: Map<String, MiniTag> get() = deselectedTags

    /**
     * What the item shows: its loaded tags less the ones taken off, plus the ones chosen.
     */
    val shownTags: List<MiniTag>
        get() = (allTags - deselectedTags.keys + selectedTags).values.sortedBy { it.name.lowercase() }
}

sealed class TagAction : com.obnelor.reflog.base.actions.Action {
    data class SelectTag(val tag: MiniTag) : TagAction()
    data class DeselectTag(val tag: MiniTag) : TagAction()
    data class RemoveTags(val tags: Set<MiniTag>) : TagAction()
    data class RemoveTagEverywhere(val tag: MiniTag) : TagAction()
    data class UpdateTag(val tag: MiniTag) : TagAction()
}

fun Collection<MiniTag>.toTagMap(): Map<String, MiniTag> = associateBy { it.id }

object TagsHelper {
    /**
     * Tags count as an edit as soon as there are any.
     */
    fun isEdited(tags: Collection<MiniTag>): Boolean = tags.isNotEmpty()
}
