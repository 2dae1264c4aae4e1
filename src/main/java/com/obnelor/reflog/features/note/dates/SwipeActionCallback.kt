/*
 * Sets up RecyclerView rows to be swipe-only, in the directions given at construction, with
 * dragging and long-press off, for one action at a time. setAction stores the action key, icon and
 * optional label text and remeasures the label. onChildDraw then paints a themed background, the
 * icon and the label on the side the row is uncovering. On a finished swipe, onSwiped passes the
 * adapter position, the stored key and the holder's label to the callback. Holders implementing
 * SelectionHandler are refreshed on selection changes and cleared when the interaction ends.
 */
package com.obnelor.reflog.features.note.dates

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.resolveColorAttr
import app.ui.util.dpToPx
import com.obnelor.reflog.datetime.nonZeroOrNull
import com.obnelor.reflog.widgets.recycler.SelectionHandler
import com.xiayihui.tools.R

class SwipeActionCallback(
        private val context: Context,
        private val swipeDirections: Int,
        private val onSwiped: (position: Int, actionId: String, listId: String) -> Unit
) : ItemTouchHelper.Callback() {

    /**
     * Colours are resolved from theme attributes once, at construction, and the icon is later
     * tinted with the same colour as the text.
     */
    private val background = ColorDrawable(resolveColorAttr(
            context, R.attr.backgroundSecondaryColor, 200))

    private val textColor = resolveColorAttr(context, R.attr.primaryTextColor, 200)

    private val iconPadding = dpToPx(context, 24)

    private val textPadding = dpToPx(context, 4)

    private val textPaint = Paint().apply {
        color = textColor
        isAntiAlias = true
        textSize = dpToPx(context, 16).toFloat()
        typeface = Typeface.DEFAULT_BOLD
    }

    /**
     * Holds the last key given to setAction; onSwiped forwards it unchanged.
     */
    private var key: String = ""

    private var icon: Drawable? = null

    private var labelText: String? = null

    private var swipeEnabled = true

    /**
     * Width of labelText in pixels when drawn with textPaint, 0 with no label; on leftward swipes
     * it places the label so it ends left of the icon.
     */
    private var labelWidth: Float = 0f

    init {
        updateTextMetrics()
    }

    /**
     * Must run after icon or labelText changes: it applies the tint to the new drawable and
     * remeasures the label. From init, both are still null, so the width is 0.
     */
    private fun updateTextMetrics() {
        icon?.setTint(textColor)
        labelWidth = labelText?.let { textPaint.measureText(it) } ?: 0f
    }

    /**
     * ItemTouchHelper passes a null holder when a swipe ends, so refresh runs only for a holder
     * entering a new state.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (viewHolder is SelectionHandler) {
            viewHolder.refresh()
        }
    }

    override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
        (holder as? Described)?.label?.let {
            onSwiped(holder.adapterPosition, key, it)
        }
    }

    fun setSwipeEnabled(enabled: Boolean) {
        this.swipeEnabled = enabled
    }

    /**
     * label is a string resource id passed through nonZeroOrNull before lookup; when that yields
     * null, no string is loaded and only the icon is drawn.
     */
    fun setAction(key: String, @DrawableRes iconRes: Int, label: Int) {
        this.key = key
        labelText = label.nonZeroOrNull()?.let {
            context.getString(it)
        }
        icon = ContextCompat.getDrawable(context, iconRes)
        updateTextMetrics()
    }

    override fun clearView(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, holder)
        if (holder is SelectionHandler) {
            holder.clear()
        }
    }

    override fun getMovementFlags(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder): Int {
        // Drag flags are 0, so rows can only be swiped, and only in the swipeDirections flags.
        return ItemTouchHelper.Callback.makeMovementFlags(0, swipeDirections)
    }

    override fun onMove(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        // Toggled by setSwipeEnabled; returning false stops ItemTouchHelper from starting swipes.
        return swipeEnabled
    }

    override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            holder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive)

        // Nothing is painted over the row while icon is null, such as before setAction.
        icon?.also { icon ->
            val itemView = holder.itemView
            // Centres the icon vertically: for a 72px row and a 24px icon, iconTop is top + 24 and
            // iconBottom is top + 48.
            val iconTop = itemView.top + ((itemView.height - icon.intrinsicHeight) / 2)
            val iconBottom = iconTop + icon.intrinsicHeight
            // textTop is the icon's vertical centre (top + 36 in that example), and the baseline y
            // sits textPadding below it, slightly under the icon's middle.
            val textTop = iconTop + (iconBottom - iconTop) / 2f
            val y = textTop + textPadding

            // The background fills the whole row whenever it is displaced in either direction.
            if (dX != 0f) {
                background.setBounds(itemView.left, itemView.top, itemView.right, itemView.bottom)
                background.draw(c)
            }

            // On a leftward swipe, the icon sits iconPadding in from the right edge, and the label
            // ends another iconPadding to its left, starting labelWidth before that point.
            if (dX < 0) {
                icon.setBounds(itemView.right - iconPadding - icon.intrinsicWidth, iconTop, itemView.right - iconPadding, iconBottom)
                icon.draw(c)

                labelText?.let {
                    c.drawText(
                            it,
                            (itemView.right - iconPadding - icon.intrinsicWidth - iconPadding).toFloat() - labelWidth, y, textPaint)
                }

            } else if (dX > 0) {
                // A rightward swipe mirrors this from the left edge, with the label starting
                // iconPadding after the icon's right side.
                icon.setBounds(itemView.left + iconPadding, iconTop, itemView.left + iconPadding + icon.intrinsicWidth, iconBottom)
                labelText?.let {
                    c.drawText(
                            it,
                            (itemView.left + iconPadding + icon.intrinsicWidth + iconPadding).toFloat(), y, textPaint)
                }
                icon.draw(c)
            }
        }

    }
}
