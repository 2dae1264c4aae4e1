/*
 * Base holder for monthly grid cells, so CalendarMonthAdapter can bind every cell with one call.
 * That call passes the item, its indicator data (null when none), today and the current selection.
 */
package com.obnelor.reflog.features.calendar.v2.monthly

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.features.calendar.CalendarItem
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorData
import org.threeten.bp.LocalDate

abstract class MonthItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: CalendarItem, indicator: CalendarIndicatorData?, today: LocalDate, currentSelection: LocalDate)

}
