/*
 * Tag list screen that runs in one of two modes, chosen by the navigation path: select mode for a
 * SelectTagPath and view mode for a ViewTagsPath. onViewCreated binds the views and turns taps,
 * long presses, badge taps, query edits and the done button into actions dispatched to the view
 * model. It dispatches Loaded last, after the state observer and the event subscription are in
 * place. Each loaded state is rendered in full by render, and one-shot events from the view model
 * either go back or push a tag detail screen. The query watcher attached in onViewCreated is
 * detached again in onDestroyView.
 */
package com.obnelor.reflog.features.tags.select

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.features.tags.BadgeFlexView
import com.obnelor.reflog.features.tags.detail.CreateTagPath
import com.obnelor.reflog.features.tags.detail.TagDetailPath
import com.obnelor.reflog.features.tags.select.TagListAction.DoneClicked
import com.obnelor.reflog.features.tags.select.TagListAction.Loaded
import com.obnelor.reflog.features.tags.select.TagListAction.QueryChanged
import com.obnelor.reflog.features.tags.select.TagListAction.TagBadgeTapped
import com.obnelor.reflog.features.tags.select.TagListAction.TagHeld
import com.obnelor.reflog.features.tags.select.TagListAction.TagTapped
import com.obnelor.reflog.widgets.DebouncedEditText
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.EmptyPageView
import com.obnelor.reflog.widgets.TextStateFactory
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.xiayihui.tools.R
import app.ui.util.getTrimmedText
import app.ui.util.hideKeyboardForEditText
import app.ui.util.isViewLandscape
import app.ui.util.literalText
import app.ui.util.resourceText
import app.ui.util.setOnEditorActions
import app.ui.util.show
import app.ui.util.showChild

class TagListFragment : BaseFragment() {

    private lateinit var viewModel: BaseViewModel<TagListState>

    private lateinit var root: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: TagListAdapter

    private lateinit var tagsContainerHeader: TextView
    private lateinit var tagsContainer: BadgeFlexView

    private lateinit var queryEditText: DebouncedEditText

    private lateinit var emptyPageView: EmptyPageView

    /**
     * Used only in landscape select mode. It pins the list to the parent's top with no top margin,
     * sets its constraint width percent to half, and ends the search container where the list
     * starts, so search and list sit side by side instead of stacked.
     */
    private fun adjustLayoutParams(view: View) {
        val recyclerview = view.findViewById<View>(R.id.recyclerview)
        val params = recyclerview.layoutParams as ConstraintLayout.LayoutParams
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        params.topToBottom = ConstraintLayout.LayoutParams.UNSET
        params.topMargin = 0
        params.matchConstraintPercentWidth = 0.5f
        // Assigning the params back is what makes the view request a layout with the changed
        // values.
        recyclerview.layoutParams = params

        val toolbar = view.findViewById<View>(R.id.search_container)
        val toolbarParams = toolbar.layoutParams as ConstraintLayout.LayoutParams
        toolbarParams.endToStart = R.id.recyclerview
        toolbar.layoutParams = toolbarParams
    }

    private fun render(state: TagListState) {
        adapter.setMode(state.mode)
        // The list shows unselected and selected tags together, sorted case-insensitively, so
        // "beta" and "Alpha" come out as Alpha, beta.
        adapter.setTags((state.tags + state.selectedTags).sortedBy { it.name.toLowerCase() })
        // With no rows the list is hidden, leaving room for the empty page.
        recyclerView.show(adapter.itemCount > 0)

        tagsContainerHeader.show(state.mode == SelectionMode.SELECT)

        tagsContainerHeader.setText(if (state.selectedTags.isEmpty()) {
            R.string.select_tag_no_tags_selected
        } else {
            R.string.select_tag_already_selected_tags
        })
        tagsContainer.show(state.mode == SelectionMode.SELECT && state.selectedTags.isNotEmpty())
        // Unlike the list, this sort is case-sensitive, so "Zed" comes before "apple".
        tagsContainer.bindTags(state.selectedTags.sortedBy { it.name })

        queryEditText.setQuery(state.query)

        // Only one action button is visible at a time: add in view mode, done in select mode.
        root.showChild(R.id.add_cta, state.mode == SelectionMode.VIEW)
        root.showChild(R.id.done_cta, state.mode == SelectionMode.SELECT)

        // The empty page depends on state.tags only, not selectedTags. No tags and a blank query
        // give the no-tags page, no tags with a query give the empty-search page, and any other
        // state binds TextStateFactory.create().
        emptyPageView.bind(when {
            state.tags.isEmpty() && state.query.isEmpty() -> EmptyPageInfo(
                    resourceText(R.string.tag_list_no_tag),
                    literalText(""),
                    R.drawable.ic_undraw_noted_pc9f,
                    cta = resourceText(R.string.create_tag)
            )
            state.tags.isEmpty() && state.query.isNotEmpty() -> EmptyPageInfo(
                    resourceText(R.string.tag_list_empty_search),
                    literalText(""),
                    R.drawable.ic_undraw_blank_canvas_3rbb,
                    cta = resourceText(R.string.create_tag)
            )
            else -> TextStateFactory.create()
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppToolbar.track(this)

        root = view

        recyclerView = view.findViewById(R.id.recyclerview)

        // edit is true only for a SelectTagPath. It drives the landscape layout, the layout
        // manager choice and the view model factory.
        val edit = getPath() is SelectTagPath
        if (view.isViewLandscape() && edit) {
            adjustLayoutParams(view)
        }

        val context = requireContext()
        // A two-column grid is used only in landscape view mode. Select mode always uses a single
        // column.
        val layoutManager = if (view.isViewLandscape() && !edit) GridLayoutManager(context, 2) else LinearLayoutManager(context)

        recyclerView.layoutManager = layoutManager
        // The callbacks reach viewModel lazily, so they are safe to create before it is assigned
        // below, as long as nothing fires them before then.
        adapter = TagListAdapter(context, {
            viewModel.dispatch(TagTapped(it))
        }, {
            viewModel.dispatch(TagHeld(it))
        })
        recyclerView.adapter = adapter

        tagsContainerHeader = view.findViewById(R.id.tags_container_header)
        tagsContainer = view.findViewById(R.id.tags_container)
        tagsContainer.tagCallback = { tag, _ ->
            viewModel.dispatch(TagBadgeTapped(tag))
        }

        view.findViewById<View>(R.id.done_cta).setOnClickListener {
            viewModel.dispatch(DoneClicked)
        }

        view.findViewById<View>(R.id.add_cta).setOnClickListener {
            // queryEditText is assigned further down, but this listener only reads it on click.
            // The create screen starts with the trimmed query as its name.
            getPath()?.pushTo(CreateTagPath(queryEditText.text.toString().trim()))
        }

        queryEditText = view.findViewById(R.id.search_query)
        queryEditText.attachWatcher()
        queryEditText.onChanged = {
            viewModel.dispatch(QueryChanged(it))
        }

        // The search key only hides the keyboard. Query changes already reach the view model
        // through the debounced watcher.
        queryEditText.setOnEditorActions(arrayOf(EditorInfo.IME_ACTION_SEARCH)) { editText, _ ->
            editText.hideKeyboardForEditText()
        }

        emptyPageView = view.findViewById(R.id.empty_page_view)
        emptyPageView.setOnCtaClick {
            getPath()?.pushTo(CreateTagPath(queryEditText.getTrimmedText()))
        }

        viewModel = ViewModelProvider(this, TagListViewModelFactory(edit))
                .get(TagListViewModel::class.java)
        viewModel.observeState(viewLifecycleOwner) {
            // Null states and states not yet loaded are skipped, so render never runs before
            // Loaded has been handled.
            if (it?.isLoaded == true) {
                render(it)
            }
        }

        addSubscription(viewModel.subscribe {
            when (it) {
                is TransientOneShot -> {
                    // TransientOneShot closes this screen.
                    getPath()?.goBack()
                }

                is OpenTagDetail -> {
                    getPath()?.pushTo(TagDetailPath(it.tag.id))
                }
            }
        })

        // Select mode seeds the view model with the tag ids already chosen on the path. View mode
        // starts with none. For any other path type, no Loaded action is dispatched.
        if (getPath() is SelectTagPath) {
            viewModel.dispatch(Loaded((getPath() as SelectTagPath).getSelectedTagIds(), SelectionMode.SELECT))
        }
        if (getPath() is ViewTagsPath) {
            viewModel.dispatch(Loaded(listOf(), SelectionMode.VIEW))
        }
    }

    override fun getTitle(context: Context): String {
        // The title follows the same path check as the mode.
        return if ((getPath() is SelectTagPath)) {
            context.getString(R.string.select_tag_screen_title)
        } else {
            context.getString(R.string.tag_list_screen_title)
        }
    }

    override fun isPopEnabled(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.select_tag_screen_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes attachWatcher from onViewCreated, so the watcher does not outlive this view.
        queryEditText.detachWatcher()
    }

    override fun getScreenName(): String {
        return "tags list"
    }
}
