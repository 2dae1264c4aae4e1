/*
 * Makes the adapter row that draws one WeekData in a CombinedChartCard and pages it by week.
 * create registers the delegate for WeekData items. bind fills the card and wires both arrows. A
 * tap runs shift, which suspends on load and then binds the result into the same view, so the
 * arrows are wired again for the new week.
 */
package com.obnelor.reflog.stats.chart

import android.view.View
import android.view.ViewGroup
import app.ui.util.textToString
import com.obnelor.reflog.base.adapters.AdapterDelegate
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.stats.details.StatsAggregation
import com.xiayihui.tools.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The user page's week of completed tasks.
 */
typealias WeekData = com.obnelor.reflog.domain.stats.chart.ChartData

/**
 * The user page row with the week chart; the arrows load the week before or after through load
 * (true for the next week).
 */
object WeekChartDelegate {

    fun create(load: suspend (Boolean) -> WeekData): AdapterDelegate =
        AdapterDelegate(R.layout.user_page_week_chart_layout, WeekData::class) { view, items, position ->
            bind(view, items[position] as WeekData, load)
        }

    private fun bind(view: View, data: WeekData, load: suspend (Boolean) -> WeekData) {
        val card = CombinedChartCard(view as ViewGroup)
        // Only the bar entries are passed. The second list is empty, and the aggregation is fixed
        // to daily.
        card.updateData(data.entries, emptyList(), data.labels, StatsAggregation.DAILY)
        val formatter = DateFormatter.getInstance()
        card.setTitles(data.title.textToString(view.context), "",
            formatter.formatShortMonthDate(data.start) + " - " + formatter.formatShortMonthDate(data.end))
        view.findViewById<View>(R.id.week_previous)?.setOnClickListener { shift(view, false, load) }
        view.findViewById<View>(R.id.week_next)?.setOnClickListener { shift(view, true, load) }
    }

    private fun shift(view: View, forward: Boolean, load: suspend (Boolean) -> WeekData) {
        // MainScope runs on the main thread, so load may suspend while bind still touches the view
        // from the main thread.
        MainScope().launch {
            bind(view, load(forward), load)
        }
    }
}
