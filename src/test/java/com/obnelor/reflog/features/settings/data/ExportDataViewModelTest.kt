package com.obnelor.reflog.features.settings.data

import android.os.Looper
import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.closeTestDb
import com.obnelor.reflog.core.db.repository.openTestDb
import com.obnelor.reflog.core.db.repository.taskEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ExportDataViewModelTest {

    private lateinit var db: ReflogDb
    private val weekStart = LocalDate.now().minusDays(7)

    @Before
    fun setUp() {
        db = openTestDb()
        val repository = DbNoteRepository.create()
        listOf(1L, 3L, 5L).forEach {
            repository.saveNote(taskEntity("t$it", weekStart.plusDays(it).atTime(9, 0).atZone(ZoneId.systemDefault())), null, emptyList(), null, null)
        }
        // Outside the week: not exported.
        repository.saveNote(taskEntity("old", weekStart.minusDays(20).atTime(9, 0).atZone(ZoneId.systemDefault())), null, emptyList(), null, null)
    }

    @After
    fun tearDown() = closeTestDb(db)

    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun threeTasksOfAWeekGiveThreeRowsInTheChosenFormat() {
        val cache = RuntimeEnvironment.getApplication().cacheDir
        val vm = ExportDataViewModel(DbNoteRepository.create()) { cache }
        var shared: String? = null
        vm.subscribe { if (it is ExportEvent.ShareFile) shared = it.filename }

        vm.dispatch(ExportDataAction.LoadAction)
        vm.dispatch(ExportDataAction.SelectDate(weekStart, false))
        vm.dispatch(ExportDataAction.SelectDate(weekStart.plusDays(6), true))
        vm.dispatch(ExportDataAction.SelectDateFormat(4))
        waitFor { vm.getLiveState().value?.count == 3 }
        vm.dispatch(ExportDataAction.ExportCsvAction)
        waitFor { shared != null }

        val rows = File(cache, shared!!).readLines().drop(1)
        assertEquals(3, rows.size)
        assertTrue(rows[0].startsWith(weekStart.plusDays(1).toString().replace("-", "") + ","))
    }
}
