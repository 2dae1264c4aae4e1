/*
 * Shows checklist items in a RecyclerView. ChecklistAdapter holds the current list and binds each
 * row through ItemViewHolder, which forwards row taps, toggles, deletes and drag starts to a
 * ChecklistItemListener. interactive and reorderAllowed are fixed per adapter and passed to every
 * holder. Because listeners are set once in init, each holder keeps the last bound item so they
 * report the row's current item after recycling.
 */
package com.obnelor.reflog.features.checklist

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.show
import com.xiayihui.tools.R

/**
 * Taps on checklist rows.
 */
interface ChecklistItemListener {
    fun onItemClicked(item: ChecklistItem2)
    fun onItemToggled(item: ChecklistItem2)
    /**
     * Called on the touch-down of the drag handle, so the drag starts without a long press.
     */
    fun onStartDrag(holder: ItemViewHolder)
    fun onItemDeleteRequested(item: ChecklistItem2)
}

/**
 * One checklist row: check box, title, delete button and drag handle. Done items are struck
 * through. Without interactive the row only shows the item.
 */
class ItemViewHolder(view: View,
                     private val interactive: Boolean,
                     private val reorderAllowed: Boolean,
                     private val listener: ChecklistItemListener) : RecyclerView.ViewHolder(view) {

    private val checkBox: CheckBox = view.findViewById(R.id.checkbox)
    private val titleView: TextView = view.findViewById(R.id.title)
    private val deleteView: View = view.findViewById(R.id.option_delete)
    private val dragView: View = view.findViewById(R.id.drag)
    /**
     * Null until the first bind; until then the listeners below do nothing.
     */
    private var item: ChecklistItem2? = null

    init {
        // Row taps and checkbox taps reach the listener only when interactive.
        view.setOnClickListener { item?.let { if (interactive) listener.onItemClicked(it) } }
        checkBox.setOnClickListener { item?.let { if (interactive) listener.onItemToggled(it) } }
        // Delete has no interactive check of its own; bind hides the button when the row is not
        // interactive.
        deleteView.setOnClickListener { item?.let { listener.onItemDeleteRequested(it) } }
        dragView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                listener.onStartDrag(this)
            }
            // Returning false leaves the touch unconsumed, so the handle's other touch handling
            // still sees the event.
            false
        }
    }

    fun bind(item: ChecklistItem2) {
        this.item = item
        titleView.text = item.title
        // Only the strike-through bit is set or cleared, keeping the view's other paint flags.
        // This is needed because a recycled holder may still carry the strike from a done item.
        titleView.paintFlags = if (item.isDone) {
            titleView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            titleView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
        checkBox.isChecked = item.isDone
        checkBox.isEnabled = interactive
        deleteView.show(interactive)
        // Done items can't be dragged while they are kept at the bottom.
        dragView.show(interactive && !(reorderAllowed && item.isDone))
    }
}

class ChecklistAdapter(private val context: Context,
                       private val interactive: Boolean,
                       private val reorderAllowed: Boolean,
                       private val listener: ChecklistItemListener) : RecyclerView.Adapter<ItemViewHolder>() {

    private var items: List<ChecklistItem2> = emptyList()

    /**
     * Replaces the whole list and redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<ChecklistItem2>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * The list already holds the new order; only the moved row is animated.
     */
    fun moveItem(items: List<ChecklistItem2>, from: Int, to: Int) {
        // toList keeps a copy, so later changes to the caller's list don't alter what the adapter
        // shows.
        this.items = items.toList()
        notifyItemMoved(from, to)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Inflated against parent for layout params but not attached; RecyclerView attaches the
        // row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.checklist_item_layout, parent, false)
        return ItemViewHolder(view, interactive, reorderAllowed, listener)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
