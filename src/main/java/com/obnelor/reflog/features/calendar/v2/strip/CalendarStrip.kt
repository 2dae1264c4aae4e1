/*
 * Keeps a ViewPager2 of week pages, its adapter and one selected date in step. Taps on a day, page
 * swipes and selectDate all end in updateSelection. That method asks the adapter for the target
 * page, moves the pager and then fetches indicator data for the selected week on a background
 * coroutine. The result is posted to stateLiveData, which the week holders observe for their
 * overdue dots. Taps and swipes also report the new date to onDateSelected.
 */
package com.obnelor.reflog.features.calendar.v2.strip

import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import app.ui.util.setVisible
import com.obnelor.reflog.datetime.getWeekStart
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.startOfWeek
import com.obnelor.reflog.features.calendar.DateSelection
import com.obnelor.reflog.features.calendar.SelectionSource
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorData
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorsRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate

class CalendarStrip(private val viewPager: ViewPager2, private val onDateSelected: (DateSelection) -> Unit) {

    private val context = viewPager.context

    private var selectedDate: LocalDate? = null
    private var isFirstScroll = true
    /**
     * Last pager position the strip moved to or saw; -1 before the first selection.
     */
    private var currentPosition = -1

    private val stateLiveData = MutableLiveData<Map<LocalDate, CalendarIndicatorData>>()
    private val stateSource = CalendarIndicatorsRepository()

    private val weekStartAt = context.getWeekStart()

    private val adapter = CalendarStripAdapter(context, stateLiveData, context.getWeekStart()) {
        onDateSelected(DateSelection(it, SelectionSource.COLLAPSED_CALENDAR))
        updateSelection(it)
    }

    init {
        viewPager.adapter = adapter
        viewPager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                logDebug { "onPageSelected: $position - current: $currentPosition" }
                if (position == currentPosition) return

                // The page offset becomes a week offset from the current selection. For example,
                // swiping from page 10 to 11 gives the selected date plus one week, snapped to its
                // week start.
                val weekStart = adapter.getDateAt(position - currentPosition)
                    ?.startOfWeek(weekStartAt)

                currentPosition = position

                weekStart ?: return
                viewPager.post {
                    updateSelection(weekStart)
                    onDateSelected(DateSelection(weekStart, SelectionSource.COLLAPSED_CALENDAR))
                }
            }
        })

        viewPager.setPageTransformer(NoOpPageTransformer)
        updateSelection(LocalDate.now())
    }

    private fun loadData(force: Boolean) {
        val startOfWeek = adapter.getDateAt(0)?.startOfWeek(weekStartAt) ?: return

        // With force set, a week already present in the current map is not fetched again; reload
        // passes false and always fetches.
        if (force && stateLiveData.value?.get(startOfWeek) != null) {
            return
        }

        GlobalScope.launch {
            val endDate = startOfWeek.plusDays(6)
            logDebug { "load data for $startOfWeek - $endDate" }
            val state = stateSource.loadData(startOfWeek, endDate)
            stateLiveData.postValue(state)
        }
    }

    private fun updateSelection(date: LocalDate) {
        if (selectedDate == null) {
            adapter.resetToDate(date)
        }

        if (selectedDate == date) {
            logDebug { "current date == date -> $date. No processing" }
            return
        }

        selectedDate = date

        val (itemPos, smooth) = adapter.selectDate(date)
        if (itemPos == -1) {
            return
        }

        // Recorded before setCurrentItem so the onPageSelected call it triggers sees an equal
        // position and returns early instead of shifting the selection again.
        currentPosition = itemPos
        if (itemPos != viewPager.currentItem) {
            // The very first jump is never animated; later ones animate only when the adapter kept
            // its range.
            viewPager.setCurrentItem(itemPos, smooth && !isFirstScroll)
            isFirstScroll = false
        }

        loadData(true)
    }

    fun setVisibility(visible: Boolean) {
        viewPager.setVisible(visible)
    }

    fun reload() {
        loadData(false)
    }

    fun selectDate(date: LocalDate) {
        logDebug { "select date: $date" }
        updateSelection(date)
    }

    private object NoOpPageTransformer: ViewPager2.PageTransformer {
        override fun transformPage(page: View, position: Float) {

        }
    }
}
