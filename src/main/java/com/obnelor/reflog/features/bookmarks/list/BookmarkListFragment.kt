/*
 * Shows bookmarks in a searchable list whose tap behaviour depends on the screen that opened it: a
 * selection screen confirms and posts the pick, a BookmarkListScreen turns the bookmark into a
 * note, and a BookmarkListRoute opens details or export options. Typed queries go to the view
 * model as actions, and each rendered state decides which of the list, search box and empty page
 * are shown. A result-bus subscription confirms notes created from bookmarks.
 */
package com.obnelor.reflog.features.bookmarks.list

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.hideKeyboardForEditText
import app.ui.util.literalText
import app.ui.util.resourceText
import app.ui.util.setOnEditorActions
import app.ui.util.showView
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.toParcelable
import com.obnelor.reflog.bookmark.support.BookmarkExportSheet
import com.obnelor.reflog.bookmark.support.BookmarkModel
import com.obnelor.reflog.datetime.showSnackbarRes
import com.obnelor.reflog.features.bookmarks.detail.BookmarkDetailPath
import com.obnelor.reflog.features.note.NoteExtras
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.tags.detail.TagDetailPath
import com.obnelor.reflog.widgets.DebouncedEditText
import com.obnelor.reflog.widgets.EmptyPageInfo
import com.obnelor.reflog.widgets.EmptyPageView
import com.obnelor.reflog.widgets.toolbar.AppToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

class BookmarkListFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyPageView: EmptyPageView
    private lateinit var listComponent: BookmarkListComponent
    private lateinit var searchContainer: View
    private lateinit var queryEditText: DebouncedEditText
    private lateinit var exportOptions: BookmarkExportSheet
    override fun getScreenName(): String = "bookmark list"

    private lateinit var viewModel: BaseViewModel<BookmarkListState>

    override fun title(context: Context): String {
        return context.getString(R.string.settings_item_bookmarks_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bookmark_list_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppToolbar.find(this)?.setBackground(0)

        this.recyclerView = view.findViewById(R.id.recyclerview)
        val context = requireContext()
        // The flag is true only for BookmarkListRoute, and only that screen type gives row clicks
        // and menu clicks different actions (detail versus export).
        this.listComponent = BookmarkListComponent(
                context,
                recyclerView,
                screen is BookmarkListRoute,
                onBookmarkClick = { item ->
                    val screen = screen

                    when (screen) {
                        is BookmarkSelectionScreen -> {
                            showConfirmSelectionDialog(item)
                        }
                        is BookmarkListScreen -> {
                            createNoteFromBookmark(item, screen.date, screen.time, screen.label)
                        }
                        is BookmarkListRoute -> {
                            screen.pushTo(BookmarkDetailPath(item.id))
                        }
                    }
                },
                onMenuClick = { item ->
                    val screen = screen

                    when (screen) {
                        is BookmarkSelectionScreen -> {
                            showConfirmSelectionDialog(item)
                        }
                        is BookmarkListScreen -> {
                            createNoteFromBookmark(item, screen.date, screen.time, screen.label)
                        }
                        is BookmarkListRoute -> {
                            exportOptions.showExportOptions(item)
                        }
                    }
                },
                onTagSelected = { tag ->
                    screen?.pushTo(TagDetailPath(tag.id))
                })
        this.emptyPageView = view.findViewById(R.id.empty_page_view)
        this.searchContainer = view.findViewById(R.id.search_container)

        (searchContainer as? TextInputLayout)?.let {
            // The hint is set only when the container really is a TextInputLayout, and other
            // layouts are left untouched.
            it.hint = requireContext().getString(R.string.menu_search)
        }

        this.queryEditText = view.findViewById(R.id.search_query)
        // The watcher is attached here and detached in onDestroyView, once per view lifecycle.
        queryEditText.attachWatcher()
        // Each debounced query becomes a Query action, so filtering happens in the view model and
        // comes back through observeState.
        queryEditText.onChanged = { query ->
            viewModel.dispatch(BookmarkListAction.Query(query))
        }
        // The search key only hides the keyboard, because the query has already been dispatched by
        // the watcher.
        queryEditText.setOnEditorActions(arrayOf(EditorInfo.IME_ACTION_SEARCH), KeyboardDismissAction)

        this.exportOptions = BookmarkExportSheet(requireContext(), { route ->
            screen?.pushTo(route)
        })

        view.findViewById<View>(R.id.fab).setOnClickListener {
            // No id is passed here, whereas row clicks pass item.id to open an existing bookmark.
            screen?.pushTo(BookmarkDetailPath())
        }

        viewModel = ViewModelProvider(this, BookmarkListViewModelFactory())
                .get(BookmarkListViewModel::class.java) as BaseViewModel<BookmarkListState>
        viewModel.observeState(viewLifecycleOwner) { state ->
            state?.let {
                // States with shouldRender false are skipped, leaving the last bound views as they
                // are.
                if (it.shouldRender) {
                    bindState(it)
                }
            }
        }

        // The initial load runs every time the view is created, after the observer is in place.
        viewModel.dispatch(BookmarkListAction.Load)

        // Confirms once a note has been created from a bookmark, then clears the result
        val resultBus = ResultBus.instance
        addSubscription(resultBus.subscribe("bookmark_item_created") { value ->
            if (value is String) {
                // Values that are not a String are ignored and left on the bus.
                view.showSnackbarRes(R.string.note_created_from_bookmark_message)
                resultBus.finish("bookmark_item_created")
            }
        })
    }

    /**
     * With no items and the query "abc", the list is hidden, the search box stays visible and the
     * no-results message shows "abc" in quotes; with no items and a blank query, the search box is
     * hidden as well and the bookmark info page is shown instead.
     */
    private fun bindState(state: BookmarkListState) {
        recyclerView.showView(state.items.isNotEmpty())
        listComponent.setItems(state.items)

        // The search box stays visible for a non-blank query even when nothing matched, so the
        // user can still edit or clear the query.
        searchContainer.showView(state.items.isNotEmpty() || state.query.isNotBlank())

        if (state.items.isEmpty()) {
            if (state.query.isNotBlank()) {
                emptyPageView.bind(EmptyPageInfo(message = literalText(requireContext().getString(R.string.search_no_results_for_query, "\"${state.query}\"")),
                        title = literalText(""),
                        icon = R.drawable.ic_undraw_blank_canvas_3rbb))

            } else {
                emptyPageView.bind(EmptyPageInfo(
                        message = resourceText(R.string.bookmark_list_page_info),
                        title = literalText(""),
                        icon = R.drawable.ic_undraw_bookmarks_r6up
                ))
            }
        } else {
            // Null is bound whenever there are items, so the empty-page content never sits
            // alongside the list.
            emptyPageView.bind(null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        queryEditText.detachWatcher()
    }

    /**
     * On Yes, the bookmark is posted under "select_bookmark" before leaving, so the result is
     * already on the bus when the previous screen resumes; Cancel only dismisses.
     */
    private fun showConfirmSelectionDialog(item: BookmarkModel) {
        MaterialAlertDialogBuilder(requireContext(), R.style.DialogTheme)
                .setTitle(R.string.confirm_bookmark_selection_dialog_title)
                .setMessage(R.string.confirm_bookmark_selection_dialog_message)
                .setPositiveButton(android.R.string.yes) { dialog, _ ->
                    ResultBus.instance.post("select_bookmark", item.toParcelable())
                    dialog.dismiss()
                    screen?.goBack()
                }
                .setNegativeButton(android.R.string.cancel, DismissListener)
                .show()
    }

    /**
     * replaceWith swaps this list for the note screen, so going back skips the list; the bookmark
     * id goes in as text and the label as boardId.
     */
    private fun createNoteFromBookmark(item: BookmarkModel, date: LocalDate?, time: LocalTime?, label: String?) {
        screen?.replaceWith(NoteRoute(
                text = item.id,
                boardId = label,
                extras = NoteExtras(date = date, time = time)
        ))
    }

    /**
     * Holds no state, so one shared instance serves every dialog's cancel button.
     */
    private object DismissListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Matches the (EditText, Int) callback type that setOnEditorActions expects and ignores the
     * action id.
     */
    private object KeyboardDismissAction: Function2<EditText, Int, Unit> {
        override fun invoke(editText: EditText, actionId: Int) {
            editText.hideKeyboardForEditText()
        }

    }

}
