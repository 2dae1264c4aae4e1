/*
 * Binds one in-month day cell of the monthly grid and reports taps on it as a date selection. Each
 * bind stores the cell's date, so the click listener set once in init reports whichever date the
 * recycled view shows now. The cell is drawn as selected only when its date equals the adapter's
 * current selection.
 */
package com.obnelor.reflog.features.calendar.v2.monthly

import android.view.ViewGroup
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.calendar.CalendarItem
import com.obnelor.reflog.features.calendar.DateSelection
import com.obnelor.reflog.features.calendar.SelectionSource
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorData
import app.ui.util.DimensionUtils
import app.ui.util.updateMarginVertical
import org.threeten.bp.LocalDate

class CalendarDateViewHolder(parent: ViewGroup, private val formatter: DateFormatter, private val onDateSelected: (DateSelection) -> Unit):
        MonthItemViewHolder(CalendarMonthDateItemView(parent.context)) {

    private val dateItemView = itemView as CalendarMonthDateItemView
    /**
     * Stays null until the first bind, so a tap before any bind reports nothing.
     */
    private var selectedDate: LocalDate? = null

    init {
        // This replaces the click listener that CalendarMonthDateItemView installs in its own
        // init, so taps go straight to onDateSelected with no delay.
        itemView.setOnClickListener {
            selectedDate?.let { date -> onDateSelected(DateSelection(date, SelectionSource.EXPANDED_CALENDAR)) }
        }

        itemView.updateMarginVertical(DimensionUtils.dpToPx(itemView, 2))
    }

    override fun bind(item: CalendarItem, indicator: CalendarIndicatorData?, today: LocalDate, currentSelection: LocalDate) {
        this.selectedDate = item.date
        // The selected flag comes from plain date equality with the adapter's selection.
        dateItemView.bind(formatter, item.date, indicator, item.date == currentSelection)
    }
}
