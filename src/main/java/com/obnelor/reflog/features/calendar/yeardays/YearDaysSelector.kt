/*
 * Drives a seven-column grid of every month and day, plus a row of chips for the chosen days, and
 * keeps both in step with one set of selected dates capped at sizeLimit. Tapping a grid cell
 * toggles that date, updates only that cell, rebuilds the chips and scrolls to the date. Tapping a
 * chip unselects its date and rebinds the whole grid. The header shows the current count against
 * the cap, and callers read the result through getSelected.
 */
package com.obnelor.reflog.features.calendar.yeardays

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.getChildren
import app.ui.util.show
import com.obnelor.reflog.base.adapters.CompositeAdapter
import com.obnelor.reflog.base.adapters.DelegateAdapters
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.widgets.FlexView
import com.xiayihui.tools.R
import org.threeten.bp.Month
import org.threeten.bp.MonthDay

class YearDaysSelector(context: Context, container: ViewGroup, selected: Set<YearDay>) {

    /**
     * Once six dates are chosen, taps on unselected cells are ignored until one of them is
     * removed.
     */
    private val sizeLimit = 6

    private val formatter = DateFormatter.getInstance()
    private val recyclerView: RecyclerView = container.findViewById(R.id.year_dates_recyclerview)
    private val selectedHeader: TextView = container.findViewById(R.id.selected_header)
    private val selectedContainer: FlexView = container.findViewById(R.id.selected_dates_container)

    private val items = YearDaysSelectorItem.createItems(formatter)
    private val inflater = LayoutInflater.from(context)

    /**
     * MonthDate is a data class, so membership compares month and day; the lookups in bindDateView
     * and toggleDate rely on that.
     */
    private val selectedDates = HashSet<YearDaysSelectorItem.MonthDate>()

    private val title = context.getString(R.string.reminder_select_days_title)

    private val adapter: CompositeAdapter

    init {
        selectedDates.addAll(selected.map {
            YearDaysSelectorItem.MonthDate(it.month, it.day)
        })

        val layoutManager = GridLayoutManager(context, 7)

        // Month headers span all 7 columns, so each month starts a new row, while each day cell
        // takes one column.
        layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return items[position].value
            }
        }

        recyclerView.layoutManager = layoutManager
        adapter = CompositeAdapter(
                DelegateAdapters.create(R.layout.year_day_selector_list_item_layout, YearDaysSelectorItem.MonthDate::class) { view, items, position ->
                    bindDateView(view, items[position] as YearDaysSelectorItem.MonthDate)
                },
                DelegateAdapters.create(R.layout.year_day_selector_month_item_layout, YearDaysSelectorItem.Month::class) {view, items, position ->
                    bindMonthView(view, items[position] as YearDaysSelectorItem.Month)
                }
        )

        recyclerView.adapter = adapter
        adapter.setItems(items)

        refresh()
    }

    /**
     * Builds a new set, so later taps don't change a set a caller already holds.
     */
    fun getSelected(): Set<YearDay> {
        return selectedDates.map {
            YearDay(it.month, it.day)
        }.toSet()
    }

    private fun bindMonthView(view: View, month: YearDaysSelectorItem.Month) {
        (view as TextView).text = month.label
    }

    private fun bindDateView(view: View, date: YearDaysSelectorItem.MonthDate) {
        val textView = view as TextView
        textView.text = date.label
        // Set on every bind, so a recycled view doesn't keep another date's selected state.
        textView.isSelected = selectedDates.contains(date)

        view.setOnClickListener {
            toggleDate(date)
            // Only this cell is updated here. The grid is not rebound when a cell is tapped.
            textView.isSelected = selectedDates.contains(date)
        }

    }

    private fun addSelectedItemView() {
        val child = inflater.inflate(R.layout.year_day_selector_selected_item_layout, selectedContainer, false)
        selectedContainer.addChildView(child)
    }

    private fun scrollToDate(date: YearDaysSelectorItem.MonthDate) {
        // one header item per month up to this one, plus all days before this date
        val month = Month.values()[date.month - 1]
        // With leap=true, February counts 29 days, matching its 29 cells. For 1 March: 3 + (61 -
        // 1) = 63, which is the cell right after the March header at 62.
        val previousItems = date.month + (month.firstDayOfYear(true) - 1)
        val position = previousItems + date.day - 1

        adapter.scrollTo(position)
    }

    private fun toggleDate(date: YearDaysSelectorItem.MonthDate) {
        val removed: Boolean

        // removed is true whenever the set changed, whether the date was removed or added.
        if (selectedDates.contains(date)) {
            selectedDates.remove(date)
            removed = true
        } else {
            if (selectedDates.size >= sizeLimit) {
                removed = false
            } else {
                selectedDates.add(date)
                removed = true
            }
        }

        // Skipped when the limit blocked an add, so the chips, header and scroll position stay as
        // they were.
        if (removed) {
            refresh()
            scrollToDate(date)
        }
    }

    private fun refresh() {
        // Uses the same ordering key as sortedAsc, so the chips run in calendar order.
        val dates = selectedDates.sortedBy {
            (it.month * 31) + it.day
        }

        // Chip views are only ever added, never removed; extra views are hidden below and reused
        // on a later refresh.
        while (selectedContainer.childCount < dates.size) {
            addSelectedItemView()
        }

        selectedContainer.getChildren().forEachIndexed { index, view ->
            if (index >= dates.size) {
                view.show(false)
            } else {
                view.show(true)
                val date = dates[index]
                (view as TextView).apply {
                    text = formatter.formatShortMonthDate(MonthDay.of(date.month, date.day))
                    // The chip's date is always selected, so this toggle removes it. The grid is
                    // then rebound, because its cells are not updated any other way.
                    setOnClickListener {
                        toggleDate(date)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        // With two dates chosen, the header ends in 2/6.
        selectedHeader.text = "$title \u2014 ${selectedDates.size}/$sizeLimit"
    }
}
