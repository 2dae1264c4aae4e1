/*
 * Builds a one-week bar chart of completed tasks for the user page and moves the shown week seven
 * days at a time. The first day of the week is kept in weekAnchor. It is set lazily to the start
 * of the current week, and shiftWeek moves it. loadWeekData reads the anchor, asks the repository
 * for counts over those seven days and converts them to ChartData.
 */
package com.obnelor.reflog.features.user

import app.ui.util.resourceText
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.startOfWeek
import com.obnelor.reflog.domain.stats.chart.ChartData
import com.xiayihui.tools.R
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import com.github.mikephil.charting.data.BarEntry

class UserPageViewModel: StateViewModel<UserPageState>(UserPageState()) {

    private val repository = DbNoteRepository.create()
    /**
     * Null until the first call that needs it, then kept for the life of this view model.
     */
    private var weekAnchor: LocalDate? = null

    /**
     * weekStart only matters on the first call; later calls return the stored anchor whatever
     * weekStart is passed.
     */
    private fun resolveAnchorDate(weekStart: DayOfWeek): LocalDate {
        if (weekAnchor == null) {
            weekAnchor = LocalDate.now().startOfWeek(weekStart)
        }
        return weekAnchor!!
    }

    fun shiftWeek(forward: Boolean, weekStart: DayOfWeek) {
        val days = if (forward) 7L else -7L
        weekAnchor = resolveAnchorDate(weekStart).plusDays(days)
    }

    override fun handleAction(action: Action) {
    }

    private suspend fun getData(start: LocalDate, end: LocalDate): ChartData {
        val values = repository.countCompletedTasks(start, end)
        var i = 0
        val columns = mutableListOf<BarEntry>()
        val labels = mutableListOf<String>()

        var t = start
        while (t <= end) {
            // x is the day's index in the range, 0 for start up to 6 for a full week.
            val x = i.toFloat()
            // Days missing from the map get 0, so every date in the range has a bar and a label.
            val v = values[t] ?: 0
            columns.add(BarEntry(x, v.toFloat(), t))
            labels.add(DateFormatter.getInstance().formatShortDay(t))
            i++
            t = t.plusDays(1L)
        }

        return ChartData(columns, columns, labels, resourceText(R.string.generic_tasks_completed), start, end)
    }

    suspend fun loadWeekData(weekStart: DayOfWeek): ChartData {
        val start = resolveAnchorDate(weekStart)
        // The range is inclusive, so start plus 6 covers seven days, e.g. Monday through Sunday.
        val end = start.plusDays(6)

        return getData(start, end)
    }
}
