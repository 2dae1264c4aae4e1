package com.obnelor.reflog.stats.chart

import android.view.ViewGroup
import android.widget.TextView
import app.ui.util.show
import com.github.mikephil.charting.charts.CombinedChart
import com.obnelor.reflog.features.stats.details.StatsAggregation
import com.xiayihui.tools.R
import g.c.a.a.d.a
import g.c.a.a.d.c
import g.c.a.a.d.m
import g.c.a.a.d.o
import g.c.a.a.d.p
import g.c.a.a.e.e

open class CombinedChartCard(container: ViewGroup): SimpleChartCardBase(container) {
    private val totalView = container.findViewById<TextView>(R.id.chart_total)

    protected val chart: CombinedChart = container.findViewById(R.id.chart)
    init {
        CombinedChartStyler.style(context, chart)

        chart.setMarker(SimpleBarChartMarker(context))
    }

    fun updateData(barEntries: List<c>, lineEntries: List<o>, formattedX: List<String>, aggregation: StatsAggregation, animate: Boolean = false) {
        val barDataSet = ChartDataFactory.createBarData(context, barEntries)

        val lineData = ChartDataFactory.createLineData(context, lineEntries)

        val data = p(lineData)

        // Each bar value is truncated before summing, so bars of 1.5 and 1.5 give a total of 2,
        // not 3.
        var total = 0
        for (e in barEntries) {
            total += e.c().toInt()
        }

        totalView.show(true)
        totalView.text = "$total"

        val barData = a(barDataSet)
        barData.u(0.5f)

        val combinedData = m()
        combinedData.B(barData)
        combinedData.C(data)

        chart.data = combinedData

        chart.xAxis.P(e(formattedX))

        if (animate) {
            chart.f(400)
        } else {
            chart.invalidate()
        }

        (chart.marker as? SimpleBarChartMarker?)?.mode = aggregation
    }
}
