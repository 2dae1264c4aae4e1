/*
 * Shows a bar series and a line series together on one CombinedChart, with the bar total printed
 * above it and a date marker on highlight. The constructor styles the chart and attaches a
 * SimpleBarChartMarker. Each updateData call rebuilds both layers and writes the total. It then
 * swaps in the x labels, redraws, and tells the marker which aggregation to format dates for.
 */
package com.obnelor.reflog.stats.chart

import android.view.ViewGroup
import android.widget.TextView
import app.ui.util.show
import com.github.mikephil.charting.charts.CombinedChart
import com.obnelor.reflog.features.stats.details.StatsAggregation
import com.xiayihui.tools.R
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

open class CombinedChartCard(container: ViewGroup): SimpleChartCardBase(container) {
    private val totalView = container.findViewById<TextView>(R.id.chart_total)

    /**
     * Protected so subclasses can reach the same chart view.
     */
    protected val chart: CombinedChart = container.findViewById(R.id.chart)
    init {
        CombinedChartStyler.style(context, chart)

        chart.setMarker(SimpleBarChartMarker(context))
    }

    fun updateData(barEntries: List<BarEntry>, lineEntries: List<Entry>, formattedX: List<String>, aggregation: StatsAggregation, animate: Boolean = false) {
        val barDataSet = ChartDataFactory.createBarData(context, barEntries)

        val lineData = ChartDataFactory.createLineData(context, lineEntries)

        val data = LineData(lineData)

        // Each bar value is truncated before it is added, so bars of 2.7 and 3.6 give a total of
        // 5, not 6.
        var total = 0
        for (e in barEntries) {
            total += e.getY().toInt()
        }

        totalView.show(true)
        totalView.text = "$total"

        val barData = BarData(barDataSet)
        // Bar width is in x-axis units, so each bar fills half the space between neighbouring
        // indices.
        barData.setBarWidth(0.5f)

        // Both layers go into one CombinedData so bars and line are drawn over the same x range.
        val combinedData = CombinedData()
        combinedData.setData(barData)
        combinedData.setData(data)

        chart.data = combinedData

        // Labels are looked up with the x value as an index, so the entry at x = 3 is labelled
        // formattedX[3].
        chart.xAxis.setValueFormatter(IndexAxisValueFormatter(formattedX))

        // animateY redraws as it animates; without animation, invalidate is what makes the new
        // data appear.
        if (animate) {
            chart.animateY(400)
        } else {
            chart.invalidate()
        }

        (chart.marker as? SimpleBarChartMarker?)?.mode = aggregation
    }
}
