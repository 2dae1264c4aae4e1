/*
 * Binds one week page of seven day cells, each given the week start plus its index, and keeps
 * their overdue dots in step with the shared indicator LiveData.
 */
package com.obnelor.reflog.features.calendar.v2.strip

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorData
import com.obnelor.reflog.widgets.recycler.LifecycleViewHolder
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

class CalendarStripWeekViewHolder(itemView: View,
                                  private val data: LiveData<Map<LocalDate, CalendarIndicatorData>>,
                                  private val formatter: DateFormatter,
                                  onSelected: (LocalDate) -> Unit): LifecycleViewHolder(itemView) {

    /**
     * Must be declared above the init block, which reads it while the holder is being constructed.
     */
    private val dayViews: List<CalendarStripItemView> = listOf(
        R.id.day_1, R.id.day_2, R.id.day_3, R.id.day_4, R.id.day_5, R.id.day_6, R.id.day_7
    ).map { itemView.findViewById<CalendarStripItemView>(it) }

    init {
        dayViews.forEach {
            it.onSelected = onSelected
        }
    }

    private val observer = Observer<Map<LocalDate, CalendarIndicatorData>?> {
        if (it != null) {
            applyState(it)
        }
    }

    override fun onActivate() {
        // The holder is its own lifecycle owner, so updates reach this page only while it is
        // active; null maps are ignored.
        data.observe(this, observer)
    }

    override fun onDeactivate() {

    }

    private fun applyState(state: Map<LocalDate, CalendarIndicatorData>) {
        dayViews.forEach {
            it.showOverdueCount(state)
        }

    }

    fun bindWeek(weekStart: LocalDate, selectedDate: LocalDate?) {
        dayViews.forEachIndexed { index, it ->
            val date = weekStart.plusDays(index.toLong())
            // Only the cell whose date equals selectedDate is drawn as selected.
            it.bind(formatter, date, date == selectedDate)
        }
    }

}
