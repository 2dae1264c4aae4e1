/*
 * Supplies ViewPager2 with a sliding window of 21 week pages, ten weeks either side of a centre
 * week. Each page is bound to a CalendarStripWeekViewHolder that shares the indicator LiveData.
 * resetToDate must run before selectDate, since it first sets the lateinit range bounds. While the
 * date stays near the middle, selectDate keeps one selected date and rebinds only the pages whose
 * highlight changes. Otherwise it rebuilds the window around the date and tells the caller to jump
 * without animation.
 */
package com.obnelor.reflog.features.calendar.v2.strip

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.datetime.startOfWeek
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorData
import com.obnelor.reflog.widgets.recycler.LifecycleAdapter
import com.xiayihui.tools.R
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

class CalendarStripAdapter(context: Context,
                           private val data: LiveData<Map<LocalDate, CalendarIndicatorData>>,
                           private val weekStartAt: DayOfWeek,
                           private val onDateSelected: (LocalDate) -> Unit): LifecycleAdapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val formatter = DateFormatter.getInstance()

    private val maxItems = 20
    private var centerPosition = -1

    private lateinit var startDate: LocalDate
    private lateinit var endDate: LocalDate
    private var selectedDate: LocalDate? = null
    private var dates: List<LocalDate> = emptyList()

    fun resetToDate(date: LocalDate) {
        updateRange(date)
    }

    /**
     * Returns the selected date shifted by offset weeks, not snapped to a week start; null until
     * selectDate has run.
     */
    fun getDateAt(offset: Int): LocalDate? {
        return selectedDate?.plusWeeks(offset.toLong())
    }

    private fun updateRange(date: LocalDate) {
        val centerDate = date.startOfWeek(weekStartAt)
        // maxItems / 2 is 10, so the inclusive range spans 21 week starts with the centre at index
        // 10.
        startDate = centerDate.minusWeeks(maxItems / 2L)
        endDate = centerDate.plusWeeks(maxItems / 2L)

        centerPosition = maxItems / 2

        buildDates()
    }

    private fun buildDates() {
        dates = mutableListOf<LocalDate>().apply {
            var date = startDate
            while (date <= endDate) {
                add(date)
                date = date.plusWeeks(1)
            }
        }
    }

    fun selectDate(date: LocalDate): Pair<Int, Boolean> {
        val previous = selectedDate
        selectedDate = date

        if (date < startDate || date > endDate) {
            updateRange(date)
            notifyDataSetChanged()
            return Pair(centerPosition, false)
        }

        // Whole weeks from startDate, used as the page index: a date 17 days into the range gives
        // 2.
        val diff = date.daysBetween(startDate)/7
        val pos = diff.toInt()
        val oldPos = previous?.let { dates.indexOf(it.startOfWeek(weekStartAt)) } ?: -1
        if (oldPos >= 0 && oldPos != pos) notifyItemChanged(oldPos)
        val data = if (pos == centerPosition) {
            notifyItemChanged(pos)
            Pair(pos, true)
        } else if (pos in (maxItems/2 - 5)..(maxItems/2 + 5)) {
            notifyItemChanged(pos)
            centerPosition = pos
            Pair(pos, true)
        } else {
            updateRange(date)
            notifyDataSetChanged()
            Pair(centerPosition, false)
        }

        return data
    }

    override fun getItemCount(): Int {
        return dates.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as CalendarStripWeekViewHolder
        h.bindWeek(dates[position], selectedDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.calendar_strip_week_item_layout, parent, false)
        return CalendarStripWeekViewHolder(view, data, formatter, onDateSelected)
    }
}
