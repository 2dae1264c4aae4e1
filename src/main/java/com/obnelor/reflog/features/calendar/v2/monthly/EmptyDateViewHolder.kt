/*
 * Holds a padding cell for days outside the month, inflated from a fixed layout. bind does nothing
 * because the cell shows no date, selection or indicator, and no click listener is registered.
 */
package com.obnelor.reflog.features.calendar.v2.monthly

import android.view.LayoutInflater
import android.view.ViewGroup
import com.obnelor.reflog.features.calendar.CalendarItem
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorData
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

class EmptyDateViewHolder(parent: ViewGroup): MonthItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.calendar_empty_date_item_v2_layout, parent, false)) {
    override fun bind(item: CalendarItem, indicator: CalendarIndicatorData?, today: LocalDate, currentSelection: LocalDate) {

    }
}
