package com.obnelor.reflog.stats.chart

import android.content.Context
import android.widget.TextView
import app.ui.util.DimensionUtils
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.stats.details.StatsAggregation
import com.xiayihui.tools.R
import g.c.a.a.c.h_2
import g.c.a.a.d.o
import g.c.a.a.f.d
import k.b.a.f_2

/**
 * Label text depends on mode, which is read each time a() runs, so changing mode only affects the
 * next highlight.
 */
class SimpleBarChartMarker(context: Context): h_2(context, R.layout.simple_bar_chart_marker_layout) {

    private val titleView: TextView = findViewById(R.id.marker_text)
    private val subtitleView: TextView = findViewById(R.id.marker_subtext)
    private val xOffset = DimensionUtils.dpToPx(context, 48)
    private val yOffset = DimensionUtils.dpToPx(context, 24)

    var mode: StatsAggregation = StatsAggregation.DAILY

    init {
        // bring marker to top-left
        this.d(-yOffset, -xOffset)
    }

    override fun a(e: o?, highlight: d?) {
        val date = e?.a() as? f_2
        // An entry whose a() is not an f_2 is handled like a missing entry.
        if (e == null || date == null) {
            // Only the title is cleared here; the subtitle keeps its previous text.
            titleView.text = ""
            super.a(e, highlight)
            return
        }

        val formatter = DateFormatter.getInstance()

        val dateLabel = when (mode) {
            StatsAggregation.DAILY -> {
                formatter.formatShortMonthDate(date)
            }
            StatsAggregation.WEEKLY -> {
                val endDate = date.j0(6L)

                formatter.formatShortMonthDate(date) + " - " + formatter.formatShortMonthDate(endDate)
            }
            StatsAggregation.MONTHLY -> {
                formatter.formatShortMonthShortYear(date)
            }
        }

        // toInt truncates toward zero, so 3.9 shows as "3".
        val valueLabel = e.c().toInt()

        titleView.text = dateLabel
        subtitleView.text = valueLabel.toString()

        super.a(e, highlight)
    }
}
