/*
 * Configures ItemTouchHelper for drag-only reordering. Swiping and long-press dragging are both
 * off, so a drag must be started explicitly on the helper. Each move step is forwarded to onMoved
 * as adapter positions. A board card is lifted when selected and reset when its drag ends, after
 * onCompleted runs.
 */
package com.obnelor.reflog.widgets.recycler

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.features.board.BoardViewHolder

class ItemTouchCallback(
        private val dragEnabled: Boolean,
        private val onMoved: (from: Int, to: Int) -> Boolean,
        private val onCompleted: () -> Unit) : ItemTouchHelper.Callback() {

    /**
     * Returning false means dragging begins only through an explicit call to start a drag on the
     * ItemTouchHelper.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    /**
     * This stays empty because the swipe flags in getMovementFlags are 0, so no swipe can reach
     * here.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    /**
     * This runs once the drag interaction ends. onCompleted fires first, and then a board card is
     * put back to its resting look.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        onCompleted()
        if (viewHolder is BoardViewHolder) {
            viewHolder.resetCard()
        }
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Vertical dragging always; horizontal dragging only when enabled
        val drag = if (dragEnabled) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
        } else {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        return makeMovementFlags(drag, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // The result of onMoved tells ItemTouchHelper whether the item actually moved to the
        // target's position.
        return onMoved(viewHolder.adapterPosition, target.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // ItemTouchHelper also calls this with a null holder when the drag becomes idle. The type
        // check skips that case, so only a real board card is lifted.
        super.onSelectedChanged(viewHolder, actionState)
        if (viewHolder is BoardViewHolder) {
            viewHolder.liftCard()
        }
    }
}
