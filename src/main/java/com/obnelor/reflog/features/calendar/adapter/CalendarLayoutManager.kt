/*
 * Lays calendar cells out in a grid where a MonthItem fills a whole row and every other cell takes
 * one span; with spanCount 7, a month title sits alone above its weeks.
 */
package com.obnelor.reflog.features.calendar.adapter

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.features.calendar.CalendarItem
import com.obnelor.reflog.features.calendar.MonthItem

/**
 * A grid of spanCount days per week; a month title takes a whole row.
 */
class CalendarLayoutManager(
    context: Context,
    spanCount: Int,
    orientation: Int = RecyclerView.VERTICAL
) : GridLayoutManager(context, spanCount, orientation, false) {

    private var items: List<CalendarItem> = emptyList()

    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (items.getOrNull(position) is MonthItem) this@CalendarLayoutManager.spanCount else 1
            }
        }
    }

    fun setItems(items: List<CalendarItem>) {
        // Span indices cached for the old items could place month titles wrongly, so the cache is
        // cleared.
        this.items = items
        spanSizeLookup.invalidateSpanIndexCache()
    }
}
