package com.obnelor.reflog.features.tags.select

import com.obnelor.reflog.core.db.entity.MiniTag

/**
 * tags are the tags matching the query, selected or not; selectedTags are kept whatever the query.
 */
data class TagListState(
    val isLoaded: Boolean = false,
    val mode: SelectionMode = SelectionMode.VIEW,
    val query: String = "",
    val tags: List<MiniTag> = emptyList(),
    val selectedTags: List<MiniTag> = emptyList()
)
