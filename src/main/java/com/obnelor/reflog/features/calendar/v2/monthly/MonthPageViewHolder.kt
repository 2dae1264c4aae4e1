package com.obnelor.reflog.features.calendar.v2.monthly

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.features.calendar.CalendarItem
import com.obnelor.reflog.features.calendar.DateSelection
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorData
import com.obnelor.reflog.widgets.recycler.LifecycleViewHolder
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

/**
 * One month page. It is a nested grid that observes the shared indicator data while the holder is
 * active.
 */
class MonthPageViewHolder(
        itemView: View,
        private val data: LiveData<Map<LocalDate, CalendarIndicatorData>>,
        onDateSelected: (DateSelection) -> Unit
): LifecycleViewHolder(itemView) {

    private val recyclerView = itemView as RecyclerView
    private val adapter = CalendarMonthAdapter(recyclerView.context, onDateSelected)

    private var days: List<CalendarItem> = listOf()

    private var hasPageStates = false

    private val statesObserver = Observer<Map<LocalDate, CalendarIndicatorData>> { state ->
        if (state != null) {
            updateStates(state)
        }
    }

    private fun updateStates(state: Map<LocalDate, CalendarIndicatorData>) {
        // States are passed to the grid when the map holds at least one of this page's dates, or
        // when the grid still shows states for this page that the new map no longer holds.
        // This avoids a full refresh for maps that only touch other months.
        val touchesPage = days.any { state.containsKey(it.date) }
        if (touchesPage || hasPageStates) {
            adapter.setDateStates(state)
        }
        hasPageStates = touchesPage
    }

    init {
        recyclerView.adapter = adapter
        // No item animator, so selection and state updates redraw in place.
        recyclerView.itemAnimator = null
        adapter.attachTo(recyclerView)
    }

    override fun onActivate() {
        data.observe(this, statesObserver)
    }

    override fun onDeactivate() {
    }

    fun bindMonth(month: YearMonth, selectedDate: LocalDate?, weekStartAt: DayOfWeek) {
        // days is replaced first, so later state updates are tested against the new month.
        days = MonthDaysBuilder.buildMonthDays(month, weekStartAt)
        adapter.setItems(days)
        if (selectedDate != null) {
            adapter.updateSelection(selectedDate)
        }
    }
}
