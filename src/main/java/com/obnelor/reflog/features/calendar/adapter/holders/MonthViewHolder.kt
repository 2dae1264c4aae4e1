/*
 * Month header cell that shows the item's label; the inflated layout's root must be a TextView.
 */
package com.obnelor.reflog.features.calendar.adapter.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.obnelor.reflog.features.calendar.CalendarItem
import com.obnelor.reflog.features.calendar.adapter.CalendarViewHolder
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

class MonthViewHolder(parent: ViewGroup): CalendarViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.calendar_month_item_layout, parent, false)) {

    /**
     * This cast throws ClassCastException if the layout root is any other kind of view.
     */
    private val monthText = itemView as TextView

    override fun bind(item: CalendarItem, today: LocalDate, currentSelection: LocalDate) {
        // Only the label is used; today and the current selection are ignored.
        monthText.text = item.label
    }
}
