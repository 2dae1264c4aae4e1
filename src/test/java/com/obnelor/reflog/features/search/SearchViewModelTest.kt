package com.obnelor.reflog.features.search

import android.os.Looper
import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.entity.NOTE_TYPE_NOTE
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.closeTestDb
import com.obnelor.reflog.core.db.repository.openTestDb
import com.obnelor.reflog.core.db.repository.taskEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {

    private lateinit var db: ReflogDb

    @Before
    fun setUp() {
        db = openTestDb()
        val repository = DbNoteRepository.create()
        val now = ZonedDateTime.now()
        repository.saveNote(taskEntity("t1", now).copy(title = "Buy milk"), null, emptyList(), null, null)
        repository.saveNote(taskEntity("t2", now).copy(title = "Call Anna"), null, emptyList(), null, null)
        repository.saveNote(taskEntity("n1", now).copy(title = "Milk prices", type = NOTE_TYPE_NOTE), null, emptyList(), null, null)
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
    fun aWordFindsTheTaskAndTheNoteInTheirTabs() {
        val vm = SearchViewModel()
        vm.dispatch(SearchAction.Init)
        vm.dispatch(SearchAction.Query("milk"))
        waitFor { vm.liveState().value?.tasks?.isNotEmpty() == true }

        val state = vm.liveState().value!!
        assertEquals(listOf("t1"), state.tasks.map { it.id })
        assertEquals(listOf("n1"), state.notes.map { it.id })
        assertTrue(state.showResults)
    }

    @Test
    fun anEmptyQueryShowsNoResults() {
        val vm = SearchViewModel()
        vm.dispatch(SearchAction.Init)
        vm.dispatch(SearchAction.Query("   "))
        waitFor { vm.liveState().value != null }

        val state = vm.liveState().value!!
        assertFalse(state.showResults)
        assertTrue(state.tasks.isEmpty())
    }
}
