package com.obnelor.reflog.features.search

import app.ui.util.UiText

/**
 * One tab of the search results: its id, label and the section view type SearchAdapter builds.
 */
data class SearchTab(val id: String, val label: UiText, val viewType: Int)
