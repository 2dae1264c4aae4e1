/*
 * Runs the screen for creating or editing a bookmark, with title and description fields, tags, a
 * checklist, a priority option and delete, discard and export options. User input becomes
 * BookmarkAction dispatches to the view model. State comes back through observeState and is bound
 * into the views. One-shot outcomes arrive as transient events that post results and navigate
 * away. Field text is written from state only on the first bind, and the current text is
 * dispatched back as UpdateText when the view is destroyed.
 */
package com.obnelor.reflog.features.bookmarks.detail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.ui.util.emptyAsNull
import app.ui.util.getTrimmedText
import app.ui.util.makeMultilineWithoutEnter
import app.ui.util.show
import app.ui.util.showKeyboard
import app.ui.util.toEditable
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.base.processSharedEvents
import com.obnelor.reflog.bookmark.support.BookmarkExportSheet
import com.obnelor.reflog.priority.PriorityBinder
import com.obnelor.reflog.datetime.showSnackbarRes
import com.obnelor.reflog.features.bookmarks.list.BookmarkListRoute
import com.obnelor.reflog.features.checklist.ChecklistComponent
import com.obnelor.reflog.features.tags.component.ManageTagsComponent
import com.obnelor.reflog.widgets.ScrollKeyboardDismiss
import com.obnelor.reflog.widgets.TextChangeWatcher
import com.obnelor.reflog.widgets.dialog.DialogStyle
import com.obnelor.reflog.widgets.dialog.showDialog
import com.obnelor.reflog.widgets.toolbar.helper.setupToolbar
import com.xiayihui.tools.R

class BookmarkFragment: BaseFragment() {
    private lateinit var root: View
    private lateinit var viewModel: BaseViewModel<BookmarkEditState>

    private lateinit var title: EditText
    private lateinit var description: EditText
    private lateinit var manageTagsComponent: ManageTagsComponent
    private lateinit var checklistComponent: ChecklistComponent
    private lateinit var exportOptions: BookmarkExportSheet
    private lateinit var scrollKeyboardDismiss: ScrollKeyboardDismiss

    /**
     * Becomes true after the first bind fills the fields, so later state emissions refresh options
     * and tags without overwriting what the user has typed.
     */
    private var populated = false

    /**
     * Holds the last bound state. It stays null until a state with shouldBind arrives, so until
     * then the create-log click and the discard-visibility update do nothing.
     */
    private var bookmarkState: BookmarkEditState? = null

    /**
     * A bookmarkId on the path means an existing bookmark. A screen that is not a BookmarkPath, or
     * has no id, is treated as create.
     */
    override fun getScreenName(): String {
        return if ((getScreen() as? BookmarkPath)?.bookmarkId != null) {
            "bookmark detail"
        } else {
            "create bookmark"
        }
    }

    /**
     * Back is intercepted: the text is submitted with close set to true, and returning false
     * leaves the actual exit to the event the view model emits in response.
     */
    override fun isPopEnabled(): Boolean {
        submit(true)
        return false
    }

    override fun title(context: Context): String {
        val id = if ((getScreen() as? BookmarkPath)?.bookmarkId != null) {
            R.string.bookmark_detail_screen_title
        } else {
            R.string.create_bookmark_screen_title
        }

        return context.getString(id)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bookmark_detail_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        root = view
        setupToolbar(this)

        title = view.findViewById(R.id.title)
        title.makeMultilineWithoutEnter(5)

        description = view.findViewById(R.id.description)

        scrollKeyboardDismiss = ScrollKeyboardDismiss(view.findViewById(R.id.scroll_view))

        // Whatever route the export sheet produces is pushed onto the current screen.
        exportOptions = BookmarkExportSheet(requireContext()) {
            getScreen()?.pushTo(it)
        }

        view.findViewById<View>(R.id.done_cta).setOnClickListener { submit(false) }
        view.findViewById<View>(R.id.option_delete_bookmark).setOnClickListener {
            requireContext().showDialog(DialogStyle.DeleteBookmark) {
                viewModel.dispatch(BookmarkAction.DeleteBookmark)
            }
        }
        // Passing true lets a blank form close without a confirmation dialog.
        view.findViewById<View>(R.id.option_discard_bookmark).setOnClickListener { attemptClose(true) }
        view.findViewById<View>(R.id.option_create_log).setOnClickListener {
            bookmarkState?.bookmark?.let {
                exportOptions.showExportOptions(it)
            }
        }

        manageTagsComponent = ManageTagsComponent(this, root) {
            viewModel.dispatch(it)
        }

        checklistComponent = view.findViewById(R.id.checklist_component)
        checklistComponent.attachToFragment(this, false)

        checklistComponent.onChecklistCreated = {
            viewModel.dispatch(BookmarkAction.ChecklistCreated(it))
        }

        // The view model is assigned after the callbacks above are created. This works because
        // those lambdas read viewModel only when they run, not when they are built.
        viewModel = ViewModelProvider(this, BookmarkDetailViewModelFactory())
                .get(BookmarkDetailViewModel::class.java)

        // States without shouldBind set are ignored here and never reach the views.
        viewModel.observeState(viewLifecycleOwner) {
            if (it?.shouldBind == true) {
                bindState(it)
            }
        }

        processSharedEvents(viewModel)

        addSubscription(viewModel.subscribe(this::onTransientEvents))

        // Builds Existing(id) when the path carries an id, otherwise Create with the path's
        // newBookmarkParams. It is null for a non-BookmarkPath screen, and then no init action is
        // dispatched below.
        val action = (getScreen() as? BookmarkPath)?.let { path ->
            path.bookmarkId?.let { id ->
                BookmarkAction.Init.Existing(id)
            } ?: BookmarkAction.Init.Create(path.newBookmarkParams)
        }

        PriorityBinder<BookmarkEditState> { it.priority }
                .bind(this, view.findViewById(R.id.option_assign_priority), viewModel)

        action?.let { viewModel.dispatch(it) }

        // The posted string is ignored, and a fixed snackbar message is shown instead.
        val showNoteCreatedToast: (String) -> Unit = {
            view.showSnackbarRes(R.string.note_created_from_bookmark_message)
        }

        val resultBus = ResultBus.instance
        // Only String values are handled and cleared. A value of any other type is left on the bus
        // untouched.
        addSubscription(resultBus.subscribe("bookmark_item_created") { value: Any ->
            if (value is String) {
                showNoteCreatedToast(value)
                // one-shot result: clear it once handled
                resultBus.finish("bookmark_item_created")
            }
        })

        setupTextWatcher()
    }

    private fun setupTextWatcher() {
        // Assigns the lateinit field declared further down; onDestroyView removes this same
        // instance from both fields.
        textWatcher = TextChangeWatcher {
            updateDiscardVisibility()
        }

        title.addTextChangedListener(textWatcher)
        description.addTextChangedListener(textWatcher)
    }

    /**
     * In CREATE mode the discard option is always shown. In other modes it appears only when
     * hasChanges reports a difference from the trimmed field text.
     */
    private fun updateDiscardVisibility() {
        bookmarkState?.let {
            root.findViewById<View>(R.id.option_discard_bookmark)?.apply {
                show(it.mode == BookmarkMode.CREATE ||
                        it.hasChanges(title.getTrimmedText(), description.getTrimmedText()))
            }
        }
    }

    /**
     * CancelEdit is dispatched before leaving, so the view model learns the edit was abandoned.
     */
    private fun cancelEdit() {
        viewModel.dispatch(BookmarkAction.CancelEdit)
        getScreen()?.goBack()
    }

    private fun onTransientEvents(event: TransientEvent) {
        when (event) {
            is BookmarkEvent.Close -> {
                getScreen()?.goBack()
            }
            is BookmarkEvent.Updated -> {
                ResultBus.shared.post("bookmark_updated", AnalyticsParams.fromBookmark(event.bookmark))

                // canReturnToList true replaces this screen with the bookmark list; missing params
                // or false simply go back.
                val isFromBookmarkList = (getScreen() as? BookmarkPath)?.newBookmarkParams?.canReturnToList
                        ?: false
                if (isFromBookmarkList) {
                    getScreen()?.replaceWith(BookmarkListRoute())
                } else {
                    getScreen()?.goBack()
                }
            }
            is BookmarkEvent.Deleted -> {
                ResultBus.shared.post("bookmark_deleted", AnalyticsParams.fromBookmark(event.bookmark))
                getScreen()?.goBack()
            }
            is BookmarkEvent.DiscardRequested -> attemptClose(false)
        }
    }

    private fun bindState(state: BookmarkEditState) {
        bookmarkState = state

        if (!populated) {
            // A non-empty draft wins over the saved value. For example, titleDraft "" with
            // bookmark.title "Docs" shows "Docs", because emptyAsNull turns the empty draft into
            // null.
            title.setText(state.titleDraft.emptyAsNull()?.toEditable() ?: state.bookmark.title.toEditable())
            description.setText(state.descriptionDraft.emptyAsNull()?.toEditable() ?: state.bookmark.description.toEditable())
            populated = true

            // Places the cursor at the end of the restored text instead of the start.
            title.setSelection(title.text.toString().length)
            description.setSelection(description.text.toString().length)

            if (state.mode == BookmarkMode.CREATE) {
                title.showKeyboard()
            }
        }

        // Option and discard visibility are recomputed on every bind, not only the first, since
        // the mode or state can change.
        updateOptionVisibility(state.mode)
        updateDiscardVisibility()

        manageTagsComponent.setTags(state.tags)
        checklistComponent.sendSourceEvent(state.checklist.id, "bookmark")

        scrollKeyboardDismiss.bindTo(state.bookmark.description, description)
    }

    private fun updateOptionVisibility(mode: BookmarkMode) {
        root.findViewById<View>(R.id.option_delete_bookmark)?.show(mode == BookmarkMode.EDIT)
        root.findViewById<View>(R.id.option_create_log)?.show(mode == BookmarkMode.EDIT)
    }

    /**
     * close is true when called from back and false from the done button. The view model receives
     * the trimmed text plus a checklist snapshot.
     */
    private fun submit(close: Boolean) {
        val title = this.title.getTrimmedText()
        val description = this.description.getTrimmedText()

        val checklist = checklistComponent.getSnapshot()

        viewModel.dispatch(BookmarkAction.Submit(title, description, checklist, close))
    }

    private fun attemptClose(discardOnEmptyText: Boolean) {
        val title = this.title.text.toString().trim()
        val description = this.description.text.toString().trim()

        // The blank shortcut applies only when discardOnEmptyText is true. The DiscardRequested
        // event passes false, so it always asks for confirmation.
        if (discardOnEmptyText && title.isBlank() && description.isBlank()) {
            cancelEdit()
            return
        }

        requireContext().showDialog(DialogStyle.DiscardChanges) {
            cancelEdit()
        }
    }

    private lateinit var textWatcher: TextChangeWatcher

    /**
     * The watchers are detached first, so reading and dispatching the final text below cannot
     * trigger discard-visibility updates on a view being torn down.
     */
    override fun onDestroyView() {
        title.removeTextChangedListener(textWatcher)
        description.removeTextChangedListener(textWatcher)

        val title = this.title.text.toString().trim()
        val description = this.description.text.toString().trim()

        // The current text is handed to the view model before the view goes away, keeping it in
        // state that outlives this view.
        viewModel.dispatch(BookmarkAction.UpdateText(title, description))

        checklistComponent.runPendingAction()

        super.onDestroyView()
    }
}
