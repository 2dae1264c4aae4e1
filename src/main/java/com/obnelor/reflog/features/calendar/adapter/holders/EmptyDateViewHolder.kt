/*
 * Blank cell for days outside a row's month, filling the grid slot without showing anything from
 * the item.
 */
package com.obnelor.reflog.features.calendar.adapter.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import com.obnelor.reflog.features.calendar.CalendarItem
import com.obnelor.reflog.features.calendar.adapter.CalendarViewHolder
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

class EmptyDateViewHolder(parent: ViewGroup): CalendarViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.calendar_empty_date_item_layout, parent, false)) {

    /**
     * Nothing to bind: the inflated layout is shown unchanged, whatever the item holds.
     */
    override fun bind(item: CalendarItem, today: LocalDate, currentSelection: LocalDate) {
    }
}
