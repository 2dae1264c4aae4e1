/*
 * Inflates a date cell, shows its label with today and selected highlights, and reports clicks as
 * expanded-calendar selections of the last bound date.
 */
package com.obnelor.reflog.features.calendar.adapter.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import com.obnelor.reflog.features.calendar.CalendarItem
import com.obnelor.reflog.features.calendar.DateSelection
import com.obnelor.reflog.features.calendar.SelectionSource
import com.obnelor.reflog.features.calendar.adapter.CalendarViewHolder
import com.obnelor.reflog.widgets.calendar.DateLabelBinder
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

class DateItemViewHolder(parent: ViewGroup, onDateSelected: (DateSelection) -> Unit): CalendarViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.calendar_date_item_layout, parent, false)) {

    private val dateView = DateLabelBinder(itemView)
    /**
     * Null until the first bind, so any click before that is ignored.
     */
    private var selectedDate: LocalDate? = null

    init {
        // The listener is set once per holder and reads selectedDate at click time, so a recycled
        // holder reports the date it currently shows.
        itemView.setOnClickListener {
            val date = selectedDate
            date?.let {
                onDateSelected(DateSelection(it, SelectionSource.EXPANDED_CALENDAR))
            }
        }
    }

    override fun bind(item: CalendarItem, today: LocalDate, currentSelection: LocalDate) {
        // The two flags compare the item's date with today and with the current selection.
        dateView.bind(item.label, item.date == today, item.date == currentSelection)
        selectedDate = item.date
    }
}
