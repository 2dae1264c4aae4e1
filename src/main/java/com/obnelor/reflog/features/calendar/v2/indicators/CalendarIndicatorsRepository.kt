/*
 * Reads note indicator rows for a date range and turns them into a map from each start date to its
 * tallied CalendarIndicatorData. loadData runs the query inside withIo, groups the rows by their
 * epoch-day start date, and counts each group.
 */
package com.obnelor.reflog.features.calendar.v2.indicators

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.entity.NoteIndicator
import com.obnelor.reflog.datetime.withIo
import org.threeten.bp.LocalDate

class CalendarIndicatorsRepository {

    /**
     * The DAO is only fetched from the app database the first time database is read.
     */
    private val databaseLazy = lazy {
        ReflogApp.getDatabase().noteDao()
    }

    private val database by databaseLazy

    suspend fun loadData(start: LocalDate, end: LocalDate) = withIo {
        val indicators = database.getIndicators(start.toEpochDay(), end.toEpochDay())

        groupByDate(indicators)
    }

    /**
     * Each key is the LocalDate of a row's startDate. Days with no rows get no entry, so callers
     * must handle missing dates.
     */
    private fun groupByDate(indicators: List<NoteIndicator>): Map<LocalDate, CalendarIndicatorData> {
        return indicators.groupBy { it.startDate }
                .entries
                .map {
                    val date = LocalDate.ofEpochDay(it.key)
                    date to countIndicators(it.value, date)
                }
                .toMap()
    }

    private fun countIndicators(indicators: List<NoteIndicator>, date: LocalDate): CalendarIndicatorData {
        var incomplete = 0
        var completed = 0
        var tasks = 0
        var notes = 0

        indicators.forEach {
            // notes counts every row, task or not, and becomes the total field. For example, two
            // notes plus one open task give total=3, totalTasks=1 and incomplete=1.
            notes++

            // type 1 is a task, status 1 a completed task
            if (it.type == 1) {
                tasks++

                if (it.status == 1) {
                    completed++
                } else {
                    incomplete++
                }
            }
        }

        return CalendarIndicatorData(date, incomplete, completed, tasks, notes)
    }
}
