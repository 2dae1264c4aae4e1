/*
 * Hosts the board screen. A view model owns a BoardState, and every user action reaches it as a
 * BoardEvent through dispatch. Each emitted state goes to render, which caches it, feeds both list
 * controllers, and switches between the all-lists page and the selected list's cards with their
 * progress. Click handlers read that cached copy, so they see whatever render last stored.
 * Creating a list first checks the organizer add-on through FeatureGuard, and the list options
 * sheet maps each chosen action either to a dialog or straight to an event.
 */
package com.obnelor.reflog.features.board

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.show
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.board.ui.BoardListController
import com.obnelor.reflog.features.board.ui.BoardListsController
import com.obnelor.reflog.features.board.ui.BoardProgressView
import com.obnelor.reflog.features.board.ui.ListOptionsSheet
import com.obnelor.reflog.features.board.ui.OperationResult
import com.obnelor.reflog.features.note.Note
import com.obnelor.reflog.features.note.NoteExtras
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.unplanned.BoardListCompletedScreen
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.purchases.FreemiumMessageHelper
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.features.tags.detail.TagDetailPath
import com.obnelor.reflog.trial.FreeTrialManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.xiayihui.tools.R

/**
 * The board: a strip of lists, the cards of the selected list with its progress, or the page of
 * all lists. New lists come from the create sheet; past the free quota the sheet offers the
 * organizer add-on instead.
 */
class BoardScreenFragment : BaseFragment(), BoardCallback {

    private lateinit var viewModel: BoardViewModel
    private lateinit var guard: FeatureGuard
    private lateinit var freemiumMessageHelper: FreemiumMessageHelper
    private lateinit var listsController: BoardListsController
    private lateinit var allListsController: BoardListController
    private lateinit var progressView: BoardProgressView
    private lateinit var cards: RecyclerView
    private lateinit var fab: FloatingActionButton
    private val cardsAdapter = CardsAdapter(this)
    /**
     * Last state passed to render, null until the first emission. While it is null, the FAB
     * creates a list and the move action offers no lists.
     */
    private var state: BoardState? = null

    override fun getScreenName(): String = "board"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.board_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()

        guard = FeatureGuard.create(context)
        // The helper is tied to the organizer add-on and is refreshed on each resume, so its
        // message follows purchase or trial changes.
        freemiumMessageHelper = FreemiumMessageHelper(guard, FreeTrialManager(context), featureType = AddOnPrompt.ORGANIZER)

        viewModel = ViewModelProvider(this, BoardViewModelFactory()).get(BoardViewModel::class.java)

        // Both controllers send events straight to the view model; the strip also calls back here
        // for its add button and for a list's options.
        listsController = BoardListsController(context, view.findViewById(R.id.board_lists), viewModel::dispatch,
                onAddNew = ::showCreateList, showDetails = ::showListOptions)
        allListsController = BoardListController(context, view.findViewById(R.id.board_all_lists), getScreen(), viewModel::dispatch)
        // A tap opens the completed items of the list selected at tap time, read from the cached
        // state; with no list selected, nothing happens.
        progressView = BoardProgressView(view.findViewById(R.id.board_progress)) {
            state?.selectedList?.let { getScreen()?.pushTo(BoardListCompletedScreen(it.id, it.title)) }
        }

        cards = view.findViewById(R.id.recyclerview)
        cards.layoutManager = LinearLayoutManager(context)
        cards.adapter = cardsAdapter

        fab = view.findViewById(R.id.fab)
        fab.setOnClickListener {
            val list = state?.selectedList
            // With no list selected the button creates a list; otherwise it opens a new task
            // already set to the selected list.
            if (list == null) {
                showCreateList()
            } else {
                getScreen()?.pushTo(NoteRoute(boardId = list.id, extras = NoteExtras(type = NoteType.TASK)))
            }
        }

        // Observation follows the view lifecycle, and Load is dispatched last, after the observer
        // is in place.
        viewModel.observeState(viewLifecycleOwner) { render(it) }
        // The subscription is handed to the base fragment's addSubscription; its callback does
        // nothing here.
        addSubscription(viewModel.subscribe { })
        viewModel.dispatch(BoardEvent.Load)
    }

    override fun onResume() {
        super.onResume()
        freemiumMessageHelper.refresh()
    }

    private fun render(state: BoardState) {
        this.state = state
        listsController.submitState(state)
        allListsController.bind(state, freemiumMessageHelper)

        // The all-lists page shows when asked for or when no list is selected. This includes the
        // case where selectedListId names no list in allLists, since selectedList is then null.
        val showAll = state.showingAllLists || state.selectedList == null
        view?.findViewById<View>(R.id.board_all_lists)?.show(showAll)
        cards.show(!showAll)

        val progress = state.selectedProgress
        // Progress is hidden on the all-lists page and when the map has no entry for the selected
        // list.
        if (showAll || progress == null) {
            progressView.hide()
        } else {
            progressView.bind(progress)
        }

        // The cards are emptied on the all-lists page, so the hidden list holds no items.
        cardsAdapter.setItems(if (showAll) emptyList() else state.drafts)
    }

    private fun showCreateList() {
        // canAddList is given whether the organizer add-on is allowed. When it answers false, the
        // sheet opens in its add-on mode instead of the create form.
        val canAdd = viewModel.canAddList(guard.isAllowed(AddOnPrompt.ORGANIZER))
        BoardSheets(requireContext(),
                onCreate = { title, color, sheet ->
                    if (title.isNotBlank()) {
                        viewModel.dispatch(BoardEvent.CreateList(title, color))
                        sheet.dismiss()
                    }
                },
                onAddOn = { sheet ->
                    sheet.dismiss()
                    getScreen()?.pushTo(PurchaseRouter.createScreen(AddOnPrompt.ORGANIZER))
                }
        ).showCreateList(!canAdd)
    }

    private fun showListOptions(list: BoardList2) {
        ListOptionsSheet(
                onAction = { target, result, dialog ->
                    dialog.dismiss()
                    when (result) {
                        // Deleting goes through a confirmation whose answer says whether the
                        // list's items are deleted with it.
                        OperationResult.DELETE -> requireContext().showBoardListDeleteConfirmation(false) { deleteItems ->
                            viewModel.dispatch(BoardEvent.DeleteList(target, deleteItems))
                        }
                        OperationResult.ARCHIVE -> requireContext().showArchiveListInformation(target, false) {
                            viewModel.dispatch(BoardEvent.ToggleArchiveEvent(it))
                        }
                        OperationResult.UNARCHIVE -> viewModel.dispatch(BoardEvent.ToggleArchiveEvent(target))
                        OperationResult.MOVE_ALL -> {
                            // Moving everything offers every other active list. The notes sent are
                            // the drafts of the cached state, which are the cards now shown.
                            val lists = state?.activeLists?.filter { it.id != target.id } ?: emptyList()
                            val drafts = state?.drafts ?: emptyList()
                            requireContext().showBoardListSelectorOptions(lists, showRemove = true) {
                                viewModel.dispatch(BoardEvent.MoveItems(drafts, it))
                            }
                        }
                        OperationResult.SELECT_MULTIPLE -> Unit
                    }
                },
                onUpdate = { id, title, color, dialog ->
                    viewModel.dispatch(BoardEvent.UpdateList(id, title, color))
                    dialog.dismiss()
                },
                onSortList = { id, sort -> viewModel.dispatch(BoardEvent.SortList(id, sort)) }
        ).show(requireContext(), list)
    }

    override fun openDraft(note: Note) {
        getScreen()?.pushTo(NoteRoute(note.id))
    }

    override fun openTag(tag: MiniTag) {
        getScreen()?.pushTo(TagDetailPath(tag.id))
    }

    override fun toggleStatus(note: Note) {
        viewModel.dispatch(BoardEvent.ToggleStatus(note))
    }

    override fun onItemLongPressed(holder: BoardViewHolder) {
        holder.liftCard()
    }

    private class CardsAdapter(private val callback: BoardCallback) : RecyclerView.Adapter<BoardViewHolder>() {
        private var items: List<Note> = emptyList()

        fun setItems(items: List<Note>) {
            this.items = items
            // Every update redraws the whole list, since no diff is computed.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoardViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.board_draft_item_layout, parent, false)
            return BoardViewHolder(view, callback)
        }

        override fun onBindViewHolder(holder: BoardViewHolder, position: Int) {
            holder.bind(items[position], false)
        }

        override fun getItemCount(): Int = items.size
    }
}
