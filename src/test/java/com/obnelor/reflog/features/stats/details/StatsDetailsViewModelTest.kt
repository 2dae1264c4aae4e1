package com.obnelor.reflog.features.stats.details

import android.os.Looper
import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.entity.TASK_STATUS_DONE
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.closeTestDb
import com.obnelor.reflog.core.db.repository.insertTag
import com.obnelor.reflog.core.db.repository.openTestDb
import com.obnelor.reflog.core.db.repository.taskEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

@RunWith(RobolectricTestRunner::class)
class StatsDetailsViewModelTest {

    private lateinit var db: ReflogDb
    private val start = LocalDate.now().minusDays(7)

    @Before
    fun setUp() {
        db = openTestDb()
        db.insertTag("home", "Home")
        val repository = DbNoteRepository.create()
        fun done(id: String, day: Long, tags: List<String>) {
            val at = start.plusDays(day).atTime(10, 0).atZone(ZoneId.systemDefault())
            repository.saveNote(taskEntity(id, at).copy(taskStatus = TASK_STATUS_DONE, completedAt = at.toEpochSecond()), tags, emptyList(), null, null)
        }
        done("a", 0, listOf("home"))
        done("b", 0, emptyList())
        done("c", 2, listOf("home"))
    }

    @After
    fun tearDown() = closeTestDb(db)

    @Test
    fun aWeekCountsCompletedTasksPerDayAndPerTag() {
        val vm = StatsDetailsViewModel()
        vm.dispatch(StatsDetailsAction.UpdateRange(DateRange(RangePreset.CUSTOM, start, start.plusDays(6))))
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (vm.getLiveState().value?.initialized == true) return@repeat
            Thread.sleep(10)
        }

        val state = vm.getLiveState().value!!
        assertEquals(listOf(2f, 0f, 1f, 0f, 0f, 0f, 0f), state.chart1!!.entries.map { it.getY() })
        assertEquals(StatsAggregation.DAILY, state.chart1!!.aggregation)
        assertEquals(listOf("Home" to 2f), state.tagsChart!!.entries.map { it.label to it.getValue() })
    }
}
