/*
 * Hosts a RecyclerView driven by CalendarAdapter, filled once in init with items from the first
 * day of the previous month to one year after today, weeks starting on Monday, and scrolled to
 * today. A date picked in the adapter goes to the callback first and is then marked as selected.
 */
package com.obnelor.reflog.features.calendar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.features.calendar.adapter.CalendarAdapter
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

/**
 * The first header calendar: a grid of weeks from a month back to a year ahead. Collapsed it shows
 * one week row; expanded it shows several.
 */
class CollapsingCalendar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val recyclerView = RecyclerView(context)
    private var callback: (DateSelection) -> Unit = { }
    /**
     * expand and collapse flip this flag and request a layout; isExpanded reports it.
     */
    private var expanded = false

    private val adapter = CalendarAdapter(context) { selection ->
        callback(selection)
        setCurrentDate(selection.date)
    }

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        adapter.attachToRecyclerView(recyclerView)
        val today = LocalDate.now()
        adapter.setItems(buildItems(today.minusMonths(1).withDayOfMonth(1), today.plusYears(1), DayOfWeek.MONDAY))
        adapter.scrollToDate(today)
    }

    fun setCallback(callback: (DateSelection) -> Unit) {
        this.callback = callback
    }

    fun isExpanded(): Boolean = expanded

    fun expand() {
        expanded = true
        requestLayout()
    }

    fun collapse(animate: Boolean) {
        expanded = false
        if (animate) {
            // Animating slides the view back to translationY 0; without animate only the flag
            // changes before the layout request.
            animate().translationY(0f).start()
        }
        requestLayout()
    }

    fun setCurrentDate(date: LocalDate) {
        adapter.selectDate(date)
    }
}
