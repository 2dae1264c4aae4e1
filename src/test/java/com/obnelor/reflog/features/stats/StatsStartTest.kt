/*
 * Seeds a "home" tag and three completed tasks spread over the last week. It then opens the
 * statistics deep link and reads the charts of the first details page. The bar card's total, its
 * per-day bar values and the pie's per-tag slices are checked against those three tasks.
 */
package com.obnelor.reflog.features.stats

import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.PieChart
import com.obnelor.reflog.core.db.DatabaseProvider
import com.obnelor.reflog.core.db.entity.TASK_STATUS_DONE
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.insertTag
import com.obnelor.reflog.core.db.repository.taskEntity
import com.obnelor.reflog.features.stats.details.StatsDetailsPageFragment
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

@RunWith(RobolectricTestRunner::class)
class StatsStartTest {

    @Test
    fun theLastWeekCountsCompletedTasksPerDayAndPerTag() {
        // the page opens on the last 7 days, which start a week ago
        val start = LocalDate.now().minusDays(7)
        DatabaseProvider.getDatabase().insertTag("home", "Home")
        val repository = DbNoteRepository.create()
        // Saves a task marked done, with completedAt set to 10:00 in the system zone on day `day`
        // counted from start.
        fun done(id: String, day: Long, tags: List<String>) {
            val at = start.plusDays(day).atTime(10, 0).atZone(ZoneId.systemDefault())
            repository.saveNote(taskEntity(id, at).copy(taskStatus = TASK_STATUS_DONE, completedAt = at.toEpochSecond()), tags, emptyList(), null, null)
        }
        done("a", 0, listOf("home"))
        // "b" has no tag, so it counts toward its day's bar but gives no pie slice.
        done("b", 0, emptyList())
        done("c", 2, listOf("home"))

        val activity = startApp("taskito://statistics").get()
        val page = waitFor { (activity.topFragment() as? StatsDetailsPageFragment)?.view }
        val bars = page.findViewById<View>(R.id.chart_card_1)
        // Waiting until the total reads "3" ensures all three tasks are loaded before the chart
        // data is read.
        waitFor { bars.findViewById<TextView>(R.id.chart_total).text.takeIf { it == "3" } }

        val perDay = bars.findViewById<CombinedChart>(R.id.chart).data!!.getBarData()!!.getDataSets().single().entries.map { it.getY() }
        // Day 0 holds "a" and "b", giving 2; day 2 holds "c", giving 1; the other five of the
        // seven bars are 0.
        assertEquals(listOf(2f, 0f, 1f, 0f, 0f, 0f, 0f), perDay)
        val pie = page.findViewById<View>(R.id.pie_chart_card).findViewById<PieChart>(R.id.chart).data!!.getDataSets().single()
        // Only "Home" appears, with 2 tasks ("a" and "c"); the untagged task adds no slice.
        assertEquals(listOf("Home" to 2f), pie.entries.map { it.label to it.getValue() })
    }
}
