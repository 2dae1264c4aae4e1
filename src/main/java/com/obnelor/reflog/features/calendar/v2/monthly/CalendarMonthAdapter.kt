/*
 * Supplies one month's grid of cells to a RecyclerView laid out seven columns wide by
 * CalendarLayoutManager. Three pieces of state feed each bind: setItems replaces the cell list,
 * setDateStates replaces the per-date indicator map, and updateSelection moves the highlighted
 * date. In-month dates get a tappable CalendarDateViewHolder and out-of-month padding gets an
 * empty holder. attachTo installs both this adapter and the layout manager on the RecyclerView.
 */
package com.obnelor.reflog.features.calendar.v2.monthly

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.calendar.CalendarDateItem
import com.obnelor.reflog.features.calendar.CalendarItem
import com.obnelor.reflog.features.calendar.DateSelection
import com.obnelor.reflog.features.calendar.OutOfMonthDateItem
import com.obnelor.reflog.features.calendar.adapter.CalendarLayoutManager
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorData
import org.threeten.bp.LocalDate

class CalendarMonthAdapter(
        context: Context,
        private val onDateSelected: (DateSelection) -> Unit
): RecyclerView.Adapter<MonthItemViewHolder>() {

    /**
     * Any other CalendarItem type maps to -1 in getItemViewType, which onCreateViewHolder rejects
     * with IllegalArgumentException.
     */
    private val VIEW_TYPE_DATE = 1
    private val VIEW_TYPE_EMPTY = 2

    private var items: List<CalendarItem> = listOf()
    private val spanCount = 7

    private val layoutManager = CalendarLayoutManager(context, spanCount)

    /**
     * Captured once when the adapter is built. Because currentSelection starts here, today's cell
     * is highlighted until updateSelection runs.
     */
    private val today = LocalDate.now()
    private var currentSelection = today

    private val formatter = DateFormatter.getInstance()

    private var statesByDate: Map<LocalDate, CalendarIndicatorData> = mapOf()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return when(items[position]) {
            is CalendarDateItem -> VIEW_TYPE_DATE
            is OutOfMonthDateItem -> VIEW_TYPE_EMPTY
            else -> -1
        }
    }

    /**
     * The id is derived from the item's hashCode. RecyclerView reads it only when stable ids are
     * enabled.
     */
    override fun getItemId(position: Int): Long {
        return items.get(position).hashCode().toLong()
    }

    fun attachTo(recyclerView: RecyclerView) {
        recyclerView.adapter = this
        recyclerView.layoutManager = layoutManager
    }

    override fun onBindViewHolder(holder: MonthItemViewHolder, position: Int) {
        val item = items[position]
        // A date missing from statesByDate passes null, which hides the cell's indicator dot.
        holder.bind(item, statesByDate[item.date], today, currentSelection)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthItemViewHolder {
        return when(viewType) {
            VIEW_TYPE_DATE -> CalendarDateViewHolder(parent, formatter, onDateSelected)
            VIEW_TYPE_EMPTY -> EmptyDateViewHolder(parent)
            else -> throw IllegalArgumentException("Invalid viewType: $viewType")
        }
    }

    fun setItems(items: List<CalendarItem>) {
        this.items = items
        // The layout manager gets the same list before the refresh, so it lays out against the new
        // cells.
        layoutManager.setItems(items)
        notifyDataSetChanged()
    }

    fun setDateStates(state: Map<LocalDate, CalendarIndicatorData>) {
        this.statesByDate = state
        notifyDataSetChanged()
    }

    /**
     * The indices of both the newly chosen date and the old one are gathered before
     * currentSelection is overwritten. After the assignment the old cell could no longer be found
     * to clear its highlight. For example, moving from the 3rd to the 10th rebinds exactly two
     * cells. Out-of-month items are skipped because they never show a selection.
     */
    fun updateSelection(date: LocalDate) {
        val changed = mutableListOf<Int>()
        items.forEachIndexed { index, item ->
            if (item is CalendarDateItem && (item.date == date || item.date == currentSelection)) {
                changed.add(index)
            }
        }
        currentSelection = date
        changed.forEach {
            notifyItemChanged(it)
        }
    }
}
