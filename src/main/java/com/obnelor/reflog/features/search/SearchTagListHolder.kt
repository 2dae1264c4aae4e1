/*
 * Lists the tag results of each new SearchState, sorted by lowercase name. The empty state is
 * shown when no tag matched.
 */
package com.obnelor.reflog.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.tags.select.TagListAdapter

/**
 * The tags tab: tags whose name matches the query. A tap opens the tag.
 */
class SearchTagListHolder(view: ViewGroup, data: LiveData<SearchState>, openTag: (MiniTag) -> Unit) : SearchSectionHolder(view, data) {

    /**
     * The same openTag callback is passed for both adapter callbacks.
     */
    private val tagAdapter = TagListAdapter(view.context, openTag, openTag)

    init {
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = tagAdapter
    }

    override fun onStateChanged(state: SearchState) {
        // Lowercasing keeps case out of the order, so "apple" sorts before "Banana".
        tagAdapter.setTags(state.tags.sortedBy { it.name.lowercase() })
        updateEmptyState(state.tags.isEmpty(), state)
    }
}
