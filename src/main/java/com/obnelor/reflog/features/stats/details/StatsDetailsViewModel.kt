/*
 * Builds the statistics page's two charts for a date range: completed tasks as bars and completed
 * tasks per tag as a pie. Initialize stores the week start and theme colours, which are read
 * whenever charts are built; before it runs, Monday and a fixed fallback colour apply. Each range
 * change reloads both counts from the repository in a coroutine and posts a complete new state.
 * Bars group by day, week or month depending on the range's length.
 */
package com.obnelor.reflog.features.stats.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ui.util.literalText
import app.ui.util.resourceText
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieEntry
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.settings.themes.ThemeColors
import com.obnelor.reflog.stats.chart.ChartData
import com.obnelor.reflog.stats.chart.PieChartModel
import com.xiayihui.tools.R
import org.threeten.bp.DayOfWeek
import org.threeten.bp.temporal.ChronoUnit

/**
 * The statistics page: tasks completed per day (or week, or month) in the range, and per tag.
 */
class StatsDetailsViewModel(
    private val repository: NoteRepository = DbNoteRepository.create()
) : StateViewModel<StatsDetailsState>(StatsDetailsState()) {

    private var weekStart: DayOfWeek = DayOfWeek.MONDAY
    private var colors: ThemeColors? = null

    override fun handleAction(action: Action) {
        when (action) {
            is StatsDetailsAction.Initialize -> {
                weekStart = action.weekStart
                colors = action.colors
                // A page recreated with a range keeps it.
                load(getState().range ?: DateRange.create(RangePreset.LAST_7DAYS, weekStart))
            }
            is StatsDetailsAction.UpdateRange -> load(action.range)
        }
    }

    private fun load(range: DateRange) {
        launch {
            val days = repository.countCompletedTasks(range.startDate, range.endDate)
            val tags = repository.countCompletedTasksForTags(range.startDate, range.endDate)
            // A new state replaces the old one, so any field not set here returns to its default.
            postState(StatsDetailsState(
                initialized = true,
                chart1 = completedChart(range, days),
                tagsChart = tagsChart(range, tags),
                range = range
            ))
        }
    }

    private fun completedChart(range: DateRange, counts: Map<org.threeten.bp.LocalDate, Int>): ChartData {
        // Counts days inclusively. A range from the 1st to the 7th gives 6 + 1 = 7 days, which
        // forDays maps to daily bars; 40 days gives weekly bars and 120 gives monthly ones.
        val length = ChronoUnit.DAYS.between(range.startDate, range.endDate) + 1
        val aggregation = StatsAggregation.forDays(length)
        val buckets = StatsBucket.create(range.startDate, range.endDate, aggregation, weekStart, counts)
        val formatter = DateFormatter.getInstance()
        val labels = buckets.map {
            when (aggregation) {
                StatsAggregation.DAILY -> formatter.formatShortDay(it.start)
                StatsAggregation.WEEKLY -> formatter.formatShortMonthDate(it.start)
                StatsAggregation.MONTHLY -> formatter.formatShortMonth(it.start)
            }
        }
        // Each bar's x is its index, lining up with labels, and the bucket start is kept as the
        // entry's data.
        val entries = buckets.mapIndexed { i, b -> BarEntry(i.toFloat(), b.count.toFloat(), b.start) }
        return ChartData(entries, labels, aggregation,
            resourceText(R.string.generic_tasks_completed),
            literalText(""),
            period(range))
    }

    /**
     * One slice per tag with completed tasks, largest first; null when no tagged task was done.
     */
    private fun tagsChart(range: DateRange, counts: Map<com.obnelor.reflog.core.db.entity.MiniTag, Int>): PieChartModel? {
        // Tags with a zero count are dropped and the rest are ordered largest first. Colours,
        // entries and names then line up by position.
        val sorted = counts.entries.filter { it.value > 0 }.sortedByDescending { it.value }
        if (sorted.isEmpty()) {
            return null
        }
        // Without colours from Initialize, a fixed ARGB constant is used.
        val fallback = colors?.accent ?: 0xFF4285F4.toInt()
        val sliceColors = sorted.map { e ->
            try {
                // A tag whose colour is missing, empty or rejected by Color.parseColor gets the
                // fallback instead of failing the whole chart.
                e.key.color?.takeIf { it.isNotEmpty() }?.let { android.graphics.Color.parseColor(it) } ?: fallback
            } catch (ex: IllegalArgumentException) {
                fallback
            }
        }
        return PieChartModel(
            entries = sorted.map { PieEntry(it.value.toFloat(), it.key.name, it.key) },
            colors = sliceColors,
            xValues = sorted.map { it.key.name },
            title = resourceText(R.string.generic_tags),
            subtitle = literalText(""),
            period = period(range)
        )
    }

    /**
     * Both ends are formatted as short month-dates and joined by a spaced dash.
     */
    private fun period(range: DateRange) = literalText(
        DateFormatter.getInstance().formatShortMonthDate(range.startDate) + " - " +
            DateFormatter.getInstance().formatShortMonthDate(range.endDate))
}

/**
 * Creates the view model with its default repository, whatever class is requested.
 */
class StatsDetailsViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = StatsDetailsViewModel() as T
}
