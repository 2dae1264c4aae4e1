/*
 * Hosts the query-driven search screen. Each debounced edit of the query field is sent to
 * SearchViewModel as SearchAction.Query, and SearchResultsComponent, which shares that view model,
 * renders the results in tabs. The search field is disabled while the component reports a
 * selection. The first state that arrives decides once whether to open the keyboard.
 */
package com.obnelor.reflog.features.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import app.ui.util.hideKeyboardForEditText
import app.ui.util.setOnEditorActions
import app.ui.util.showKeyboard
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.widgets.DebouncedEditText
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.xiayihui.tools.R

class SearchFragment: BaseFragment() {

    private lateinit var viewModel: SearchViewModel
    private lateinit var searchContainer: TextInputLayout
    private lateinit var queryEditText: DebouncedEditText
    private lateinit var searchResultsComponent: SearchResultsComponent

    override fun getScreenName() = "search logs"

    override fun getTitle(context: Context): String = context.getString(R.string.search_notes_screen_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.search_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.back_cta).setOnClickListener { getScreen()?.router?.onBackPressed() }

        viewModel = ViewModelProvider(this, SearchViewModelFactory())
                .get(SearchViewModel::class.java)

        // The lambda flips the search field off while selected is true and back on when it becomes
        // false.
        searchResultsComponent = SearchResultsComponent(this, viewModel, SearchMode.QUERY, view) { selected ->
            searchContainer.isEnabled = !selected
        }

        searchContainer = view.findViewById(R.id.search_container)
        searchContainer.isEnabled = true

        val editText = view.findViewById<DebouncedEditText>(R.id.search_query)
        // Paired with detachWatcher in onDestroyView, so edits to a view that is being torn down
        // are not dispatched.
        editText.attachWatcher()

        editText.onChanged = {
            viewModel.dispatch(SearchAction.Query(it))
        }

        // The query is already dispatched on each change, so the search key only hides the
        // keyboard.
        setOnEditorActions(editText, arrayOf(EditorInfo.IME_ACTION_SEARCH)) { view, _ ->
            hideKeyboardForEditText(view)
        }

        queryEditText = editText

        searchResultsComponent.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            // Switching result tabs closes the keyboard so the list is not covered.
            override fun onTabSelected(p0: TabLayout.Tab?) {
                hideKeyboardForEditText(queryEditText)
            }
        })

        viewModel.observe(viewLifecycleOwner) {
            it?.also { handleState(it) }
        }

        // Init is sent after the observer is attached, so its resulting state reaches handleState.
        viewModel.dispatch(SearchAction.Init)
    }

    /**
     * This is never reset in onDestroyView, so a view recreated by the same fragment does not
     * reopen the keyboard.
     */
    private var focusRequested = false

    private fun handleState(state: SearchState) {
        if (focusRequested) {
            return
        }

        focusRequested = true

         // The keyboard opens only when the first state's query is empty. A state that already
         // carries a query leaves it closed.
         if (state.query.isEmpty()) {
            showKeyboard(queryEditText)
        }
    }

    override fun onDestroyView() {
        // Results state is saved before super.onDestroyView tears the view down.
        searchResultsComponent.saveState()
        super.onDestroyView()
        queryEditText.detachWatcher()
    }
}
