/*
 * A vertical LinearLayout that inflates a checklist section with a header, an add button and a
 * RecyclerView, and binds it to a fragment-scoped ChecklistViewModel. attachToFragment must run
 * before any other member that uses viewModel, adapter or the views, since they are lateinit and
 * set there. User actions such as add, edit, toggle, delete and drag are turned into
 * ChecklistEvent dispatches, and each loaded state from the view model is drawn by bindState.
 * During a drag, moves are applied to a local copy of the items and reported once as
 * ReorderFinished after the drag ends. Created results from the event queue are forwarded to
 * onChecklistCreated.
 */
package com.obnelor.reflog.features.checklist

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.emptyAsNull
import app.ui.util.show
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.datetime.exhaustive
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.widgets.dialogs.DialogHelper
import com.obnelor.reflog.widgets.dialogs.DialogStyle
import com.obnelor.reflog.widgets.recycler.ItemTouchCallback
import com.xiayihui.tools.R
import java.util.Collections
import org.threeten.bp.ZonedDateTime

class ChecklistComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Default for onChecklistCreated, so callers never need a null check before invoking it.
     */
    private object NoOpCreatedListener: (Checklist2) -> Unit {
        override fun invoke(checklist: Checklist2) {
            // no op
        }
    }

    private val dialogs = ChecklistSheets(context)
    private lateinit var viewModel: StateViewModel<ChecklistState>
    private lateinit var adapter: ChecklistAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var addCta: View
    private lateinit var header: TextView

    private var state: ChecklistState? = null
    /**
     * Copy of the displayed order; drag moves swap entries here, and reorderFinished sends it to
     * the view model.
     */
    private var items: List<ChecklistItem2>? = null
    /**
     * Taken from the move-completed-to-bottom setting. When true, completed items are listed last
     * and cannot be used as drop targets.
     */
    private var reorderAllowed: Boolean = false

    /**
     * Holds the value returned by subscribing to the event queue; runPendingAction invokes it at
     * most once, because it is cleared afterwards.
     */
    private var pendingAction: (() -> Unit)? = null
    var onChecklistCreated: (Checklist2) -> Unit = NoOpCreatedListener

    init {
        orientation = VERTICAL

        LayoutInflater.from(context)
                .inflate(R.layout.checklist_component_layout, this, true)
    }

    fun getChecklistViewModel(): ChecklistViewModel {
        // The cast relies on attachToFragment having stored a ChecklistViewModel; if it is called
        // earlier, the lateinit property throws.
        return viewModel as ChecklistViewModel
    }

    fun getSnapshot(): ChecklistSnapshot? {
        // Null until the first loaded state has been bound.
        return state?.let {
            ChecklistSnapshot(it.noteId, it.checklist)
        }
    }

    fun runPendingAction() {
        pendingAction?.invoke()
        pendingAction = null
    }

    suspend fun reloadAndWait() {
        getChecklistViewModel().reload()
    }

    fun sendSourceEvent(event: String?, source: String) {
        viewModel.dispatch(ChecklistEvent.SourceEvent(event, source))
    }

    private fun showAddItemDialog() {
        // Blank input returns false and dispatches nothing; any other text is sent as AddItem and
        // true is returned.
        dialogs.showCreateItem { text, _ ->
            if (text.isBlank()) {
                return@showCreateItem false
            }

            viewModel.dispatch(ChecklistEvent.AddItem(text))
            true
        }
    }

    private fun showDeleteConfirmation(item: ChecklistItem2) {
        // The Delete event is only dispatched from the confirmation callback.
        DialogHelper.showConfirmation(context, DialogStyle.DeleteChecklistItem) {
            viewModel.dispatch(ChecklistEvent.Delete(item))
        }
    }

    private var reordering = false
    /**
     * Handler() binds to the looper of the thread that constructs the view, and reorderFinished is
     * posted to it.
     */
    private val handler = Handler()

    /**
     * Clears the reordering guard and sends the final order in one event, rather than one event
     * per swap.
     */
    private val reorderFinished = Runnable {
        reordering = false
        items?.let {
            viewModel.dispatch(ChecklistEvent.ReorderFinished(it))
        }
    }

    private fun showEditSheet(item: ChecklistItem2) {
        // A chosen action takes precedence, and an edited title is saved with the new status. With
        // no action and an unchanged title, nothing is dispatched. The sheet is dismissed on every
        // path, including DELETE, where the confirmation dialog is shown.
        dialogs.showUpdateItem(item.title, item.isDone) { title, action, sheet ->
            // an empty title keeps the current one
            val text = title.emptyAsNull() ?: item.title

            if (action != null) {
                when (action) {
                    ChecklistItemAction.DELETE -> {
                        showDeleteConfirmation(item)
                    }

                    ChecklistItemAction.MARK_AS_DONE -> dispatchItemUpdate(
                        item.copy(
                            title = text,
                            isDone = true,
                            completedAt = ZonedDateTime.now()
                        ),
                        "status"
                    )

                    ChecklistItemAction.MARK_AS_INCOMPLETE -> dispatchItemUpdate(
                        item.copy(
                            title = text,
                            isDone = false,
                            completedAt = null
                        ), "status")
                }.exhaustive

            } else if (text != item.title) {
                dispatchItemUpdate(item.copy(title = text), "title")
            }

            sheet.dismiss()
        }
    }

    private fun dispatchItemUpdate(item: ChecklistItem2, source: String) {
        viewModel.dispatch(ChecklistEvent.ItemUpdated(item, source))
    }

    private fun bindState(state: ChecklistState) {
        // filter keeps relative order, so [A done, B, C done, D] becomes [B, D, A, C].
        val items = if (reorderAllowed) {
            val list =  state.checklist.items
            val nonCompleted = list.filter { !it.isDone }
            val completed = list.filter { it.isDone }
            nonCompleted + completed
        } else {
            state.checklist.items
        }
        adapter.setItems(items)

        this.state = state
        // toList makes a separate list, so drag swaps do not change the list held by state.
        this.items = items.toList()
        // When showAddCta is true, the list and add button are hidden, and the header shows the
        // add-cta text and opens the add dialog when tapped.
        recyclerView.show(!state.showAddCta())
        addCta.show(!state.showAddCta())
        header.setText(
            if (state.showAddCta()) {
                R.string.checklist_section_header_add_cta
            } else {
                R.string.checklist_section_header
            }
        )
    }

    fun attachToFragment(fragment: BaseFragment, interactive: Boolean = true) {
        recyclerView = findViewById(R.id.checklist_recyclerview)
        addCta = findViewById(R.id.add_cta)
        addCta.setOnClickListener { showAddItemDialog() }

        // The setting is read once per attach, so a later change only takes effect on the next
        // attach.
        reorderAllowed = SharedPreferencesSettings.getInstance().isMoveCompletedChecklistItemsToBottom()

        val callback = ItemTouchCallback(
                false,
                onMoved = { from, to ->
                    val list = items ?: return@ItemTouchCallback false
                    // don't allow to edit a toggled item position
                    val item = list[to]
                    if (item.isDone && reorderAllowed) {
                        return@ItemTouchCallback false
                    }

                    if (from < to) {
                        for (i in from until to) {
                            Collections.swap(list, i, i + 1);
                        }
                    } else {
                        for (i in from downTo to + 1) {
                            Collections.swap(list, i, i - 1);
                        }
                    }
                    adapter.moveItem(list, from, to)
                    reordering = true
                    return@ItemTouchCallback true
                },

            onCompleted = { handler.post(reorderFinished) }
        )

        val touchHelper = ItemTouchHelper(callback)
        val clickListener = object : ChecklistItemListener {

            override fun onItemClicked(item: ChecklistItem2) {
                // Taps, toggles and delete requests are ignored from the first drag move until
                // reorderFinished runs.
                if (reordering) {
                    return
                }
                showEditSheet(item)
            }

            override fun onItemToggled(item: ChecklistItem2) {
                if (reordering) {
                    return
                }
                dispatchItemUpdate(item.copy(isDone = !item.isDone), "status")
            }

            override fun onStartDrag(holder: ItemViewHolder) {
                touchHelper.startDrag(holder)
            }

            override fun onItemDeleteRequested(item: ChecklistItem2) {
                if (reordering) {
                    return
                }
                showDeleteConfirmation(item)

            }
        }

        // The adapter also receives reorderAllowed, so it can decide drag behaviour per item.
        adapter = ChecklistAdapter(context, interactive, reorderAllowed, clickListener)
        val layoutManager = LinearLayoutManager(fragment.requireContext())
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        touchHelper.attachToRecyclerView(recyclerView)

        header = findViewById(R.id.header)
        header.setOnClickListener {
            if (state?.showAddCta() == true) {
                viewModel.dispatch(ChecklistEvent.HeaderTapped)
                showAddItemDialog()
            }
        }

        val factory = ChecklistViewModelFactory()
        val vm = ViewModelProvider(fragment, factory)
                .get(ChecklistViewModel::class.java)
        vm.observeState(fragment.viewLifecycleOwner) {
            // Null states and states that are not yet loaded are skipped, so bindState only ever
            // sees loaded data.
            if (it != null && it.isLoaded()) {
                bindState(it)
            }
        }
        vm.dispatch(ChecklistEvent.Initialize)
        viewModel = vm
        // Only Created results are handled; other result types fall through the when and are
        // ignored.
        pendingAction = vm.getEventQueue().observe {
            when (it) {
                is ChecklistResultEvent.Created -> {
                    onChecklistCreated(it.checklist)
                }
            }
        }
    }
}
