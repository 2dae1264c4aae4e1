package com.obnelor.reflog.stats.chart

import android.view.ViewGroup
import com.github.mikephil.charting.charts.PieChart
import com.xiayihui.tools.R
import g.c.a.a.d.t
import g.c.a.a.d.v

class PieChartCard(container: ViewGroup): SimpleChartCardBase(container) {

    private val chart: PieChart = container.findViewById(R.id.chart)

    init {
        PieChartStyler.style(context, chart)
    }

    /**
     * Only the data is replaced; the styling applied in init stays.
     */
    fun setPieData(entries: List<v>, colors: List<Int>) {
        val pieData = ChartDataFactory.createPieData(context, entries, colors)
        chart.data = t(pieData)
        chart.invalidate()
    }
}
