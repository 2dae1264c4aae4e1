package com.obnelor.reflog.features.search

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A section for a tab of unknown type: always empty.
 */
class SearchEmptySectionHolder(view: ViewGroup, data: LiveData<SearchState>) : SearchSectionHolder(view, data) {

    init {
        recyclerView.layoutManager = LinearLayoutManager(view.context)
    }

    override fun onStateChanged(state: SearchState) {
        updateEmptyState(true, state)
    }
}
