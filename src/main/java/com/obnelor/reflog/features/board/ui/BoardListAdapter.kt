/*
 * Shows board lists with their progress, a free-quota upgrade message and a divider row in a
 * RecyclerView, using a two-column grid or a single column. setItems feeds the composite adapter
 * and also keeps a mutable copy. Drags from a row's handle go through the ItemTouchHelper to
 * onMoved, which reorders that copy and the adapter. onCompleted then reports the new order of the
 * lists. Only non-archived list rows can be moved, and only onto other non-archived list rows.
 */
package com.obnelor.reflog.features.board.ui

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.dpToPx
import app.ui.util.findViewTyped
import app.ui.util.isLandscape
import app.ui.util.isViewLandscape
import app.ui.util.setTagProperty
import app.ui.util.setTintColor
import app.ui.util.setVisible
import app.ui.util.show
import app.ui.util.updateTagProperty
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.obnelor.reflog.base.adapters.CompositeAdapter
import com.obnelor.reflog.base.adapters.NoopBinder
import com.obnelor.reflog.base.adapters.delegate
import com.obnelor.reflog.base.adapters.delegateWithCreate
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.board.BoardListProgress
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaContent
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaMessageComponent
import com.obnelor.reflog.widgets.WarnStateTextView
import com.obnelor.reflog.widgets.recycler.ItemTouchCallback
import com.xiayihui.tools.R
import java.util.Collections

/**
 * dragEnabled gates both the drag handle and onMoved, and archiveEnabled gates the unarchive
 * button. gridEnabled only matters when the RecyclerView itself is in landscape. All callbacks
 * default to doing nothing.
 */
class BoardListAdapter(context: Context,
                       recyclerView: RecyclerView,
                       private val dragEnabled: Boolean = true,
                       private val archiveEnabled: Boolean = true,
                       private val gridEnabled: Boolean = true,
                       private val onSelectList: (BoardList2) -> Unit = {},
                       private val archiveToggle: (BoardList2) -> Unit = {},
                       private val onReordered: (List<BoardList2>) -> Unit = {},
                       private val onUpgrade: () -> Unit = {}) {

    private val adapter: CompositeAdapter
    private val touchHelper: ItemTouchHelper
    // Stays null until setItems is called, and while it is null onMoved refuses every move and
    // onCompleted reports nothing.
    private var items: MutableList<Any>? = null

    init {
        // Uses the create hook so the drag handle's touch listener and the guideline offset are
        // set once per created view rather than on every bind.
        val simpleDetailsDelegate = delegateWithCreate(
                res = R.layout.board_list_detailed_item_layout,
                clazz = BoardListWithProgress::class,
                onCreate = { view: View -> onCreateListDetails(view, recyclerView) },
                onBind = { view: View, items: List<Any>, position: Int ->
                    bindListDetailsView(view, items[position] as BoardListWithProgress)
                })

        val freeQuotaMessageDelegate = delegate(
                res = R.layout.free_quota_component_for_content_use,
                clazz = FreeQuotaContent::class,
                onBind = { view: View, items: List<Any>, position: Int ->
                    (view as FreeQuotaMessageComponent).bindContent(items[position] as FreeQuotaContent) {
                        onUpgrade()
                    }
                }
        )

        val dividerDelegate = delegate(
                res = R.layout.board_draft_archived_list_header_item,
                clazz = DividerRowHolder::class,
                onBind = NoopBinder
        )

        adapter = CompositeAdapter(simpleDetailsDelegate, freeQuotaMessageDelegate, dividerDelegate)
        val isLandscape = isLandscape(context)

        // Hands onMoved and onCompleted to the callback, so every accepted move and every finished
        // drag runs through this class.
        val callback = ItemTouchCallback(isLandscape, ::onMoved, ::onCompleted)

        touchHelper = ItemTouchHelper(callback)
        val isRecyclerViewLandscape = recyclerView.isViewLandscape()

        // The grid is used only when both conditions hold; otherwise rows stack in one column.
        if (isRecyclerViewLandscape && gridEnabled) {
            val layout = GridLayoutManager(context, 2)

            // Dividers span the full width of the grid
            layout.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // A divider takes both spans, so the item after it starts on a fresh row
                    // instead of sitting beside it.
                    if (adapter.getItem(position) is DividerRowHolder) {
                        return 2
                    }
                    return 1
                }
            }

            recyclerView.layoutManager = layout
        } else {
            recyclerView.layoutManager = LinearLayoutManager(context)
        }

        recyclerView.adapter = adapter

        touchHelper.attachToRecyclerView(recyclerView)

        recyclerView.setTagProperty("show_all", false)
    }

    // The adapter gets the given list, while items holds a separate mutable copy, so the swaps in
    // onMoved never touch the caller's list.
    fun setItems(items: List<Any>) {
        adapter.setItems(items)
        this.items = items.toMutableList()
    }

    // Returns false to refuse the move when dragging is off, no items were set, or either end is
    // not a list row or is archived. This also stops a list being dropped onto the divider or the
    // quota message.
    private fun onMoved(from: Int, to: Int): Boolean {
        if (!dragEnabled) return false

        val list = items ?: return false

        val fromItem = list[from]
        if (fromItem !is BoardListWithProgress || fromItem.list.isArchived) {
            return false
        }

        val toItem = list[to]
        if (toItem !is BoardListWithProgress || toItem.list.isArchived) {
            return false
        }

        // Move the item one step at a time so the others keep their order
        if (from < to) {
            // For example, moving from 1 to 4 swaps (1,2), (2,3) and (3,4): the item reaches index
            // 4 and the rows at 2 to 4 each shift up by one.
            for (i in from..(to - 1)) {
                Collections.swap(list, i, i + 1)
            }
        } else {
            // For example, moving from 4 to 1 swaps (4,3), (3,2) and (2,1).
            for (i in from downTo (to + 1)) {
                Collections.swap(list, i, i - 1)
            }
        }

        adapter.moveItem(list, from, to)
        return true
    }

    // Reports the list rows in their current order and drops the quota and divider entries;
    // archived lists are still included.
    private fun onCompleted() {
        items?.let { list ->
            onReordered(list.mapNotNull { (it as? BoardListWithProgress)?.list })
        }
    }

    private fun bindListDetailsView(view: View, item: BoardListWithProgress) {
        val list = item.list
        // A row without progress data is shown with empty progress instead of failing.
        val progress = item.progress ?: BoardListProgress.empty()
        val progressBar = view.findViewById<RoundCornerProgressBar>(R.id.progress_bar)
        val title = view.findViewById<TextView>(R.id.title)

        title.text = list.title

        view.setOnClickListener { onSelectList(list) }

        val draftView = view.findViewById<TextView>(R.id.draft_count)
        val rtaskView = view.findViewById<TextView>(R.id.rtask_count)
        val notesView = view.findViewTyped<TextView>(R.id.notes_count)
        val overdueView = view.findViewById<WarnStateTextView>(R.id.overdue_count)
        val progressView = view.findViewById<TextView>(R.id.progress_count)

        progress.renderProgressTexts(draftView, rtaskView, notesView, overdueView, progressView)

        // The bar is hidden when no items are counted.
        progressBar.show(progress.totalCount > 0)

        // The lambda gets the old and new percent, and the reset runs only when they differ; a
        // null percent is shown as 0.
        progressBar.updateTagProperty("list_progress",
                progress.progressPercent) { _bar: RoundCornerProgressBar, old: Int?, new: Int? ->
            if (new != old) {
                _bar.resetProgressBar()
            }
            _bar.setProgress(new ?: 0)
        }

        val boardColor = view.findViewTyped<ImageView>(R.id.board_color)
        val color = list.color

        // The colour image is always hidden, even though it is still tinted below.
        boardColor.show(false)

        if (color != null) {
            boardColor.setTintColor(color)
        }

        val listColorMarker = view.findViewTyped<View>(R.id.list_color_marker)

        // When the colour is null, the background is left as it was, but the marker is hidden on
        // the next line.
        if (color != null) {
            listColorMarker.setBackgroundColor(color)
        }

        listColorMarker.show(list.color != null)

        val cta = view.findViewById<TextView>(R.id.unarchive_cta)

        // When archiving is enabled, the button shows only for archived lists. Its listener is set
        // even when the button is hidden.
        if (!archiveEnabled) {
            cta.show(false)
        } else {
            cta.show(list.isArchived)
            cta.setOnClickListener {
                archiveToggle(list)
            }
        }

        val dragView = view.findViewById<View>(R.id.drag)
        // Hidden for archived lists, which matches onMoved refusing to move them.
        dragView.setVisible(dragEnabled && !list.isArchived)
    }

    // Runs once per created row view.
    private fun onCreateListDetails(view: View, recyclerView: RecyclerView) {
        val dragView = view.findViewById<View>(R.id.drag)
        dragView.show(dragEnabled)

        if (dragEnabled) {
            dragView.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Looks up the view holder at touch time because the row's position changes as
                    // items move. Returning false leaves the event unconsumed.
                    recyclerView.findContainingViewHolder(view)?.let { touchHelper.startDrag(it) }
                }
                false
            }
        }

        val barrier = view.findViewById<Guideline>(R.id.drag_barrier)
        // Leaves 32dp for the drag handle, or 16dp when there is none. The value is converted to
        // pixels before it is applied.
        val offset = if (dragEnabled) 32 else 16
        barrier.setGuidelineBegin(barrier.dpToPx(offset))
    }

}
