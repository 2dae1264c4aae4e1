/*
 * Shows a single tag for editing, or a blank form for creating one, depending on whether the
 * current screen is a TagDetailPath or a CreateTagPath. User input is turned into TagDetailEvent
 * actions dispatched to TagDetailViewModel. Loaded state comes back through the state observer
 * into bindTag, and one-off results come through processEvents, which navigates back, posts
 * results to ResultBus, or shows snackbars and dialogs. The prefilled flag is shared by
 * onViewCreated and bindTag, so the text fields are filled only once. An existing tag also gets a
 * search results list for that tag.
 */
package com.obnelor.reflog.features.tags.detail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.datetime.showSnackbar
import com.obnelor.reflog.datetime.showSnackbarRes
import com.obnelor.reflog.features.search.SearchAction
import com.obnelor.reflog.features.search.SearchMode
import com.obnelor.reflog.features.search.SearchResultsComponent
import com.obnelor.reflog.features.search.SearchViewModel
import com.obnelor.reflog.features.search.SearchViewModelFactory
import com.obnelor.reflog.features.tags.TagColorUtils
import com.obnelor.reflog.widgets.dialogs.DialogHelper
import com.obnelor.reflog.widgets.dialogs.DialogStyle
import com.obnelor.reflog.widgets.toolbar.AppBarOption
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.ui.util.getTrimmedText
import app.ui.util.makeMultilineWithoutEnter
import app.ui.util.show
import app.ui.util.showKeyboard
import app.ui.util.textToString
import app.ui.util.toEditable
import app.ui.util.updateEditableState
import com.xiayihui.tools.R

class TagDetailFragment: BaseFragment() {

    /**
     * Returns "tag detail" for a TagDetailPath with a tagId, otherwise "create tag".
     */
    override fun getScreenName(): String {
        return if (screen is TagDetailPath && (screen as TagDetailPath).tagId != null) {
            "tag detail"
        } else {
            "create tag"
        }
    }

    private lateinit var titleInput: EditText
    private lateinit var descriptionInput: EditText
    private lateinit var fab: FloatingActionButton

    private lateinit var viewModel: TagDetailViewModel
    private lateinit var tagColorView: ImageView

    /**
     * Built only by setupSearch for an existing tag, so it stays null on the create screen and
     * onDestroyView then skips saving search state.
     */
    private var searchHandler: SearchResultsComponent? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tag_detail_layout, container, false)
    }

    /**
     * Set once the text fields have been filled, either from CreateTagPath's title or from the
     * first loaded tag, so later state emissions do not overwrite what the user typed.
     */
    private var prefilled = false

    override fun getTitle(context: Context): String {
        val path = screen
        return if (path is TagDetailPath && path.tagId != null) {
            context.getString(R.string.tag_detail_screen_title)
        } else {
            context.getString(R.string.create_tag)
        }
    }

    override fun getMenuItems(): List<AppBarOption>? {
        // The delete action is offered only for an existing tag; the create screen gets no menu
        // items.
        if (screen is TagDetailPath) {
            return listOf(AppBarOption.deleteOption())
        }
        return null
    }

    override fun onOptionSelected(option: String, view: View) {
        if (option == "delete") {
            confirmDelete()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppToolbar.ScreenTracker.track(this)

        titleInput = view.findViewById(R.id.title)
        titleInput.makeMultilineWithoutEnter(3)

        descriptionInput = view.findViewById<EditText>(R.id.description)
        // The done button saves without backRequested; the view model's resulting event decides
        // whether the screen closes.
        fab = view.findViewById<FloatingActionButton>(R.id.done_cta).also {
            it.setOnClickListener { save(false) }
        }

        viewModel = ViewModelProvider(this, TagDetailViewModelFactory()).get(TagDetailViewModel::class.java)
        viewModel.observeState(viewLifecycleOwner) {
            // Null or not-yet-loaded states are ignored, so bindTag always sees loaded data.
            if (it?.isLoaded == true) {
                bindTag(it)
            }
        }

        tagColorView = view.findViewById(R.id.tag_color)
        val colorPicker = view.findViewById<View>(R.id.tag_color_container)
        colorPicker.setOnClickListener {
            // The picked colour is dispatched rather than applied directly; it reaches the view
            // through the next state and bindTag.
            TagColorUtils.ColorPickerDialog(requireContext()) {
                viewModel.dispatch(TagDetailEvent.UpdateTagColor(it))
            }.show()
        }

        addSubscription(viewModel.subscribe { processEvents(it) })

        (screen as? TagDetailPath)?.apply {
            // An empty tagId cannot be loaded, so the screen goes back without dispatching
            // LoadState.
            if (this.tagId.isNotEmpty()) {
                setupSearch(view, tagId)
                viewModel.dispatch(TagDetailEvent.LoadState(this.tagId))
            } else {
                this.goBack()
            }
        }

        (screen as? CreateTagPath)?.apply {
            // Places the cursor after the prefilled title and opens the keyboard; prefilled is set
            // so the LoadState(null) result does not reset the text.
            titleInput.text = this.title.toEditable()
            titleInput.setSelection(this.title.length)
            titleInput.showKeyboard()

            viewModel.dispatch(TagDetailEvent.LoadState(null))
            prefilled = true
        }
    }

    /**
     * Back presses are turned into a save with backRequested set, and returning false keeps the
     * screen open; leaving then happens only through the Updated, Close or ShowConfirmation
     * handlers in processEvents.
     */
    override fun isPopEnabled(): Boolean {
        save(true)
        return false
    }

    private fun bindTag(tag: TagDetailState) {
        // The text comes from the tag only on the first loaded state, but editable state and the
        // colour swatch are refreshed on every loaded state.
        if (tag.tag != null && !prefilled) {
            titleInput.text = tag.tag.name.toEditable()
            descriptionInput.text = tag.tag.description.toEditable()
            prefilled = true
        }

        titleInput.updateEditableState()
        descriptionInput.updateEditableState()
        TagColorUtils.TagColorBinder.bind(tagColorView, tag.tagColor)
    }

    override fun onDestroyView() {
        // Lets the search component keep its state before the view is torn down.
        searchHandler?.saveState()
        super.onDestroyView()
    }

    private fun processEvents(event: TransientEvent) {
        when {
            // Updated and Deleted post the tag to ResultBus under their own keys before going
            // back; the snackbar cases run only while the fragment still has a view.
            event is TagDetailEvents.Updated -> {
                ResultBus.shared.post("tag_updated", AnalyticsParams.of(event.tag))
                screen?.goBack()
            }
            event is TagDetailEvents.Deleted -> {
                ResultBus.shared.post("tag_deleted", AnalyticsParams.of(event.tag))
                screen?.goBack()
            }
            event is TagDetailEvents.DuplicateTag -> view?.apply { showSnackbarRes(R.string.duplicate_tag_message) }
            event is TagDetailEvents.Message -> view?.apply { showSnackbar(event.message.textToString(requireContext())) }
            event is TagDetailEvents.Close -> {
                screen?.goBack()
            }
            event is TagDetailEvents.ShowConfirmation -> {
                showConfirmation()
            }
        }
    }

    private fun save(backRequested: Boolean) {
        // Both fields are trimmed before dispatch, so surrounding whitespace never reaches the
        // view model.
        viewModel.dispatch(TagDetailEvent.Save(titleInput.getTrimmedText(), descriptionInput.getTrimmedText(), backRequested))
    }

    private fun setupSearch(view: View, tagId: String) {
        val stub = view.findViewById<ViewStub>(R.id.sr_component_stub)
        // The stub must be inflated before SearchResultsComponent is built on the same view.
        stub.inflate()

        val searchViewModel = ViewModelProvider(this, SearchViewModelFactory()).get(SearchViewModel::class.java)
        searchHandler = SearchResultsComponent(this, searchViewModel, SearchMode.TAG, view) {
            // Hides the done button while the callback's flag is true and shows it again when it
            // is false.
            fab.show(!it)
        }
        searchViewModel.dispatch(SearchAction.LoadTag(tagId))
    }

    private fun confirmDelete() {
        // Delete is dispatched only on the positive button; its outcome returns as a Deleted
        // event.
        DialogHelper.showDialog(requireContext(), DialogStyle.Destructive, onPositive = {
            viewModel.dispatch(TagDetailEvent.Delete)
        })
    }

    private fun showConfirmation() {
        // Confirming the dialog leaves the screen; dismissing it keeps the user on the form.
        DialogHelper.showDialog(requireContext(), DialogStyle.Info, onPositive = {
            screen?.goBack()
        })
    }


}
