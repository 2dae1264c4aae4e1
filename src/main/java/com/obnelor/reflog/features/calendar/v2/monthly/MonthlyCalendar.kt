/*
 * A month calendar view built on a ViewPager2 of month pages, with a title, prev/next, today and
 * collapse controls. Every selection path ends in processSelect, which records currentDate, asks
 * the adapter for the page holding it, jumps the pager there and loads that month's indicators.
 * Indicator maps are posted to a LiveData shared with the adapter. The host learns about
 * selections through onDateSelected. currentPage is set before any programmatic page change, so
 * the pager's own page callback returns early for moves it did not start.
 */
package com.obnelor.reflog.features.calendar.v2.monthly

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import app.ui.util.Debouncer
import app.ui.util.DimensionUtils
import app.ui.util.onNewTagValue
import app.ui.util.setVisible
import app.ui.util.updatePaddingTop
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.endOfMonth
import com.obnelor.reflog.datetime.getWeekStart
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.startOfMonth
import com.obnelor.reflog.features.calendar.DateSelection
import com.obnelor.reflog.features.calendar.SelectionSource
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorData
import com.obnelor.reflog.features.calendar.v2.indicators.CalendarIndicatorsRepository
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MonthlyCalendar : ConstraintLayout {

    private val pager: ViewPager2
    private val adapter: MonthPagerAdapter
    private val titleView: TextView
    var onDateSelected: (DateSelection) -> Unit = { _ -> }
    var onCollapse: () -> Unit = { }
    /**
     * The adapter receives this wrapper rather than onDateSelected itself, so a callback the host
     * assigns after construction still gets the adapter's selections.
     */
    private val dateSelectListener: (DateSelection) -> Unit = { onDateSelected.invoke(it) }
    /**
     * Stays -1 until processSelect finds a page for a date.
     */
    private var currentPage = -1
    /**
     * Shared with the adapter. It is written from a coroutine via postValue, and each load
     * replaces the whole map with one month's data.
     */
    private val indicatorsLiveData = MutableLiveData<Map<LocalDate, CalendarIndicatorData>>()
    private var currentDate: LocalDate? = null

    private val repository = CalendarIndicatorsRepository()
    private val debouncer = Debouncer(600L)
    private val preferences = DateFormatter.getInstance()

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    init {
        LayoutInflater.from(context).inflate(R.layout.calendar_monthly_layout, this, true)

        pager = findViewById(R.id.calendar_month_pager)
        adapter = MonthPagerAdapter(context, indicatorsLiveData, dateSelectListener)

        titleView = findViewById(R.id.date_title)
        updatePaddingTop(DimensionUtils.dpToPx(this, 16))

        findViewById<View>(R.id.collapse_cta).setOnClickListener {
            onCollapse.invoke()
        }

        findViewById<View>(R.id.date_prev).setOnClickListener {
            // Prev and next do not scroll the pager. They feed the neighboring index into the same
            // handler a swipe would use.
            onPageSelected(currentPage - 1)
        }

        findViewById<View>(R.id.date_next).setOnClickListener {
            onPageSelected(currentPage + 1)
        }

        findViewById<View>(R.id.today_cta).setOnClickListener {
            val date = LocalDate.now()
            // Today notifies the host right away with the extra flag set, then selects locally.
            // The swipe path sends its notification through the debouncer instead.
            onDateSelected.invoke(DateSelection(date, SelectionSource.COLLAPSED_CALENDAR, true))
            processSelect(date)
        }

        findViewById<WeekHeader>(R.id.calendar_header).setWeekStart(getWeekStart(context))

        pager.setAdapter(adapter)

        // Swipes arrive here. Jumps made by processSelect also arrive here, but they already match
        // currentPage and are ignored.
        pager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                this@MonthlyCalendar.onPageSelected(position)
            }
        })

        pager.setPageTransformer(MonthlyPageTransformer.transformer)
    }

    /**
     * Unlike showDate, this recenters the adapter on the date before selecting it.
     */
    fun setDate(date: LocalDate) {
        // Hidden while the adapter recenters; updateTitle shows it again once processSelect has
        // run.
        pager.setVisible(false)
        adapter.centerOn(date)
        processSelect(date)
        updateTitle(currentDate)
    }

    fun reloadData() {
        loadData(false)
    }

    /**
     * If date equals currentDate, processSelect returns at once, so neither the page nor the title
     * changes.
     */
    fun showDate(date: LocalDate) {
        processSelect(date)
    }

    private fun onPageSelected(position: Int) {
        logDebug {"onPageSelected: $position - current: $currentPage"}

        if (position == currentPage) {
            return
        }

        // getDateAt takes an offset from the current page: moving from page 5 to page 6 asks for
        // offset 1. A null result clears the title and hides the pager.
        val date = adapter.getDateAt(position - currentPage)

        currentPage = position
        updateTitle(date)
        if (date != null) {
            processSelect(date)
            // Only swipe and prev/next selections reach the host through the 600 ms debouncer.
            debouncer.debounce(Runnable {
                onDateSelected.invoke(DateSelection(date, SelectionSource.COLLAPSED_CALENDAR))
            })
        }
    }

    /**
     * With force true, the load is skipped when the map already has an entry keyed by the month's
     * first day. reloadData passes false, so it always queries.
     */
    private fun loadData(force: Boolean) {
        // Offset 0 is the date of the current page. Nothing is loaded if the adapter has none.
        val date = adapter.getDateAt(0) ?: return
        val startOfMonth = date.startOfMonth()
        if (force) {
            val value = indicatorsLiveData.value

            // the current month is already loaded
            if (value?.get(startOfMonth) != null) {
                return
            }
        }

        GlobalScope.launch {
            val endOfMonth = startOfMonth.endOfMonth()
            logDebug { "load data: $startOfMonth - $endOfMonth" }
            val map = repository.loadData(startOfMonth, endOfMonth)
            // postValue is used because this may run off the main thread.
            indicatorsLiveData.postValue(map)
        }
    }

    private fun processSelect(date: LocalDate) {
        logDebug { "process select: $date, current date: $currentDate" }
        if (currentDate == date) {
            return
        }

        currentDate = date

        // first is the page index, or -1 when the adapter has no page for the date. On -1,
        // currentDate is already updated but the pager and title are left as they were.
        val page = adapter.selectDate(date).first

        if (page == -1) {
            return
        }

        currentPage = page

        if (page != pager.getCurrentItem()) {
            // User input is disabled around the jump, which is made without smooth scrolling.
            pager.setUserInputEnabled(false)
            pager.setCurrentItem(page, false)
            pager.setUserInputEnabled(true)

            pager.setVisible(true)
        }

        loadData(true)

        updateTitle(currentDate)
    }

    private fun updateTitle(date: LocalDate?) {
        // The pager is shown only while a date is known.
        pager.setVisible(date != null)
        // The title is keyed by the YearMonth under the "month" tag. A null date gives an empty
        // title.
        titleView.onNewTagValue("month", date?.let { YearMonth.from(it) }) { _, month ->
            titleView.text = month?.run {
                preferences.formatMonthYear(this)
            } ?: ""
        }
    }
}
