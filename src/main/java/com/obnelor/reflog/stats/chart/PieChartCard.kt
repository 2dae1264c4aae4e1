/*
 * Shows a pie chart in a stats card. The constructor applies PieChartStyler once, and setPieData
 * replaces the chart's data with entries and colours built by ChartDataFactory, then invalidates
 * to redraw.
 */
package com.obnelor.reflog.stats.chart

import android.view.ViewGroup
import com.github.mikephil.charting.charts.PieChart
import com.xiayihui.tools.R
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieEntry

class PieChartCard(container: ViewGroup): SimpleChartCardBase(container) {

    private val chart: PieChart = container.findViewById(R.id.chart)

    init {
        PieChartStyler.style(context, chart)
    }

    fun setPieData(entries: List<PieEntry>, colors: List<Int>) {
        val pieData = ChartDataFactory.createPieData(context, entries, colors)
        chart.data = PieData(pieData)
        chart.invalidate()
    }
}
