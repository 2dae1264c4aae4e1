/*
 * Common base that lets the adapter bind every calendar cell alike, passing in the item, today's
 * date and the current selection.
 */
package com.obnelor.reflog.features.calendar.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.features.calendar.CalendarItem
import org.threeten.bp.LocalDate

abstract class CalendarViewHolder(view: View): RecyclerView.ViewHolder(view) {
    abstract fun bind(item: CalendarItem, today: LocalDate, currentSelection: LocalDate)
}
