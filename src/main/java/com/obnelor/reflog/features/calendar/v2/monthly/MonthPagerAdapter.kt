/*
 * Supplies the pages of a month pager, each a RecyclerView showing one month grid via
 * MonthPageViewHolder. All pages share one indicator LiveData and one selection callback. The
 * pages cover a window of maxItems + 1 consecutive months around a centre month, and recenterOn
 * rebuilds that window. selectDate records the date that every page binding highlights. It returns
 * the page position to show and whether the existing window was kept. Until centerOn or selectDate
 * runs, months is empty and the pager has no pages.
 */
package com.obnelor.reflog.features.calendar.v2.monthly

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.datetime.getWeekStart
import com.obnelor.reflog.datetime.monthsBetween
import com.obnelor.reflog.datetime.startOfMonth
import com.obnelor.reflog.features.calendar.DateSelection
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorData
import com.obnelor.reflog.widgets.recycler.LifecycleAdapter
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

class MonthPagerAdapter(
        context: Context,
        private val data: LiveData<Map<LocalDate, CalendarIndicatorData>>,
        private val onDateSelected: (DateSelection) -> Unit
): LifecycleAdapter<RecyclerView.ViewHolder>() {

    /**
     * With 20, the window holds 21 months at indices 0 to 20, with the centre at index 10.
     */
    private val maxItems = 20
    private val weekStart = getWeekStart(context)
    /**
     * Stays null until selectDate runs, and getDateAt returns null until then.
     */
    private var selectedDate: LocalDate? = null
    /**
     * Holds -1 until the first recenterOn.
     */
    private var selectedPosition = -1

    private var months = listOf<YearMonth>()
    /**
     * Set only by recenterOn; a selectDate before any centerOn (the month expanded before a day
     * was picked) builds the window around its date.
     */
    private lateinit var startDate: YearMonth
    private lateinit var endDate: YearMonth

    override fun getItemCount() = months.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as MonthPageViewHolder
        val month = months[position]
        holder.bindMonth(month, selectedDate, weekStart)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val recyclerView = RecyclerView(parent.context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return MonthPageViewHolder(recyclerView, data, onDateSelected)
    }

    private fun recenterOn(date: LocalDate) {
        val start = date.startOfMonth()
        val centerStart = YearMonth.of(start.year, start.month)
        // For a date of 2024-05-17, the centre is May 2024, the window runs from September 2023 to
        // January 2025, and selectedPosition becomes 10.
        this.startDate = centerStart.minusMonths(maxItems / 2L)
        this.endDate = centerStart.plusMonths(maxItems / 2L)
        selectedPosition = maxItems/2
        buildMonths()
    }

    private fun buildMonths() {
        months = mutableListOf<YearMonth>().apply {
            var date = startDate
            // The end month is inclusive.
            while(date <= endDate) {
                add(date)
                date = date.plusMonths(1)
            }
        }
    }

    // Returns the month's page position, and false when the pages had to be rebuilt around the date.
    private fun scrollToMonth(date: LocalDate, month: YearMonth): Pair<Int, Boolean> {
        // The isInitialized check covers a selectDate that comes before any centerOn.
        return if (!this::startDate.isInitialized || month < startDate || month > endDate) {
            recenterOn(date)
            notifyDataSetChanged()

            selectedPosition to false
        } else {
            // The result is used as the month's index in months, counted from startDate.
            val currentMonthPosition = month.monthsBetween(startDate).toInt()
            // When the month is already the current page, only that page is rebound, so its grid
            // highlights the new date.
            if (currentMonthPosition == selectedPosition) {
                notifyItemChanged(currentMonthPosition)
                return selectedPosition to true
            }

            // The edge bands are indices below 5 or above 15. For example, index 3 recenters and
            // returns (10, false). Index 12 keeps the window, rebinds that page and returns (12,
            // true).
            if (currentMonthPosition < maxItems / 4 || currentMonthPosition > maxItems * 3 / 4) {
                recenterOn(date)
                notifyDataSetChanged()

                selectedPosition to false
            } else {
                // Only the newly selected month's page is rebound here.
                notifyItemChanged(currentMonthPosition)
                selectedPosition = currentMonthPosition

                currentMonthPosition to true
            }
        }
    }

    fun centerOn(date: LocalDate) {
        recenterOn(date)
    }

    fun getDateAt(offset: Int): LocalDate? {
        // plusMonths clamps the day to the target month's length. For example, 2024-01-31 with
        // offset 1 gives 2024-02-29.
        return selectedDate?.plusMonths(offset.toLong())
    }

    fun selectDate(date: LocalDate): Pair<Int, Boolean> {
        // The date is stored before scrolling, so the rebinds triggered inside scrollToMonth use
        // the new selection.
        selectedDate = date

        val selectedMonth = YearMonth.of(date.year, date.month)
        return scrollToMonth(date, selectedMonth)
    }


}
