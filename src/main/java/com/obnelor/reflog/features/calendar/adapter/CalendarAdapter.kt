/*
 * Shows calendar items in a RecyclerView, with one view holder type per item kind, laid out
 * horizontally in landscape and vertically otherwise. Callers attach it, supply items through
 * setItems and call selectDate to move the highlight. Clicks on date cells reach onDateSelected.
 */
package com.obnelor.reflog.features.calendar.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.isLandscape
import com.obnelor.reflog.features.calendar.CalendarDateItem
import com.obnelor.reflog.features.calendar.CalendarItem
import com.obnelor.reflog.features.calendar.DateSelection
import com.obnelor.reflog.features.calendar.MonthItem
import com.obnelor.reflog.features.calendar.OutOfMonthDateItem
import com.obnelor.reflog.features.calendar.adapter.holders.DateItemViewHolder
import com.obnelor.reflog.features.calendar.adapter.holders.EmptyDateViewHolder
import com.obnelor.reflog.features.calendar.adapter.holders.MonthViewHolder
import org.threeten.bp.LocalDate

class CalendarAdapter(context: Context, private val onDateSelected: (DateSelection) -> Unit): RecyclerView.Adapter<CalendarViewHolder>() {
    private val VIEW_TYPE_DATE = 1
    private val VIEW_TYPE_MONTH = 2
    private val VIEW_TYPE_EMPTY = 3
    private val orientation = if (context.isLandscape) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL

    private var items: List<CalendarItem> = emptyList()
    private val layoutManager = CalendarLayoutManager(context, 7, orientation)

    private var recyclerView: RecyclerView? = null

    /**
     * Captured once, so the today highlight stays on the same day for as long as this adapter
     * lives.
     */
    private val today = LocalDate.now()

    /**
     * Starts on today; selectDate replaces it and rebinds the affected cells.
     */
    private var currentSelection = today

    /**
     * Must be called before scrollToDate or selectDate can scroll, since both use the stored
     * RecyclerView.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.adapter = this
        recyclerView.layoutManager = layoutManager
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Ids follow the item's hashCode, so equal items share an id.
     */
    override fun getItemId(position: Int): Long {
        return items[position].hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when(item) {
            is CalendarDateItem -> VIEW_TYPE_DATE
            is MonthItem -> VIEW_TYPE_MONTH
            is OutOfMonthDateItem -> VIEW_TYPE_EMPTY
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
        holder.bind(items[position], today, currentSelection)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
        return when (viewType) {
            VIEW_TYPE_DATE -> DateItemViewHolder(parent, onDateSelected)
            VIEW_TYPE_MONTH -> MonthViewHolder(parent)
            VIEW_TYPE_EMPTY -> EmptyDateViewHolder(parent)
            else -> throw IllegalArgumentException("Invalid viewType: $viewType")
        }
    }

    fun scrollToDate(date: LocalDate) {
        recyclerView?.let { rv ->
            rv.post {
                // Runs after pending layout work; an empty list leaves nothing to scroll to.
                if (items.isEmpty()) {
                    return@post
                }
                // A date before the first item jumps to the top, while a date after the last item
                // matches nothing and leaves the position unchanged.
                if (items[0].date > date) {
                    rv.scrollToPosition(0)
                    return@post
                }

                // Only CalendarDateItem counts, so in a week split across months this picks the
                // copy that shows the date, not its blank copy.
                val position = items.indexOfFirst { it is CalendarDateItem && it.date == date }
                if (position >= 0) {
                    rv.smoothScrollToPosition(position)
                }
            }
        }
    }

    fun setItems(items: List<CalendarItem>) {
        this.items = items
        layoutManager.setItems(items)
        notifyDataSetChanged()
    }

    fun selectDate(date: LocalDate) {
        // Indices of both the old and the new selection are collected before currentSelection
        // changes, so both cells get rebound.
        val changedItems = items.mapIndexed { index, item ->
            if (item is CalendarDateItem && (item.date == date || item.date == currentSelection)) {
                index
            } else {
                null
            }
        }.filterNotNull()

        currentSelection = date
        changedItems.forEach {
            notifyItemChanged(it)
        }

        // The scroll waits 180 ms, and scrollToDate then posts once more.
        recyclerView?.postDelayed({
            scrollToDate(date)
        }, 180)
    }
}
