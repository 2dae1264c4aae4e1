/*
 * Formats the popup shown over a highlighted bar or point. The entry's data must be a LocalDate,
 * which becomes a date label chosen by mode, and its y value becomes the subtitle. The chart calls
 * refreshContent for each highlight, and CombinedChartCard sets mode after each data update.
 */
package com.obnelor.reflog.stats.chart

import android.content.Context
import android.widget.TextView
import app.ui.util.DimensionUtils
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.stats.details.StatsAggregation
import com.xiayihui.tools.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import org.threeten.bp.LocalDate

/**
 * Label text depends on mode, which is read each time refreshContent() runs, so changing mode only affects the
 * next highlight.
 */
class SimpleBarChartMarker(context: Context): MarkerView(context, R.layout.simple_bar_chart_marker_layout) {

    private val titleView: TextView = findViewById(R.id.marker_text)
    private val subtitleView: TextView = findViewById(R.id.marker_subtext)
    /**
     * Both offsets are converted from dp to pixels once, at construction.
     */
    private val xOffset = DimensionUtils.dpToPx(context, 48)
    private val yOffset = DimensionUtils.dpToPx(context, 24)

    var mode: StatsAggregation = StatsAggregation.DAILY

    init {
        // bring marker to top-left
        this.setOffset(-xOffset, -yOffset)
    }

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        val date = e?.getData() as? LocalDate
        // An entry whose data is not a LocalDate is handled like a missing entry.
        if (e == null || date == null) {
            // Cleared so a label from an earlier highlight is not shown for an entry without a
            // date.
            titleView.text = ""
            super.refreshContent(e, highlight)
            return
        }

        val formatter = DateFormatter.getInstance()

        val dateLabel = when (mode) {
            StatsAggregation.DAILY -> {
                formatter.formatShortMonthDate(date)
            }
            StatsAggregation.WEEKLY -> {
                // A weekly entry's date is its first day; adding six gives a span of seven days
                // with start and end both included.
                val endDate = date.plusDays(6L)

                formatter.formatShortMonthDate(date) + " - " + formatter.formatShortMonthDate(endDate)
            }
            StatsAggregation.MONTHLY -> {
                // Monthly labels carry month and year only, since the day within the month is not
                // meaningful here.
                formatter.formatShortMonthShortYear(date)
            }
        }

        // Truncated rather than rounded, so a value of 4.9 shows as 4.
        val valueLabel = e.getY().toInt()

        titleView.text = dateLabel
        subtitleView.text = valueLabel.toString()

        // The super call lets MarkerView measure and lay out the updated text before it is drawn.
        super.refreshContent(e, highlight)
    }
}
