package com.obnelor.reflog.features.note.unplanned

import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.repository.DbBoardRepository
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.note.Note
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.NoteViewModel
import com.obnelor.reflog.features.note.awaitValue
import com.obnelor.reflog.features.note.closeNoteTestDb
import com.obnelor.reflog.features.note.dates.BulkAction
import com.obnelor.reflog.features.note.openNoteTestDb
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

@RunWith(RobolectricTestRunner::class)
class UnplannedTasksTest {

    private lateinit var db: ReflogDb
    private lateinit var notes: DbNoteRepository

    @Before
    fun setUp() {
        db = openNoteTestDb()
        notes = DbNoteRepository.create()
    }

    @After
    fun tearDown() {
        closeNoteTestDb(db)
    }

    private fun task(title: String, timestamp: BoardItem? = null): Note = runBlocking {
        notes.createOrUpdateNote(NoteViewModel.emptyNote(NoteType.TASK).copy(title = title, timestamp = timestamp), emptySet(), emptySet())
    }

    private fun list(kind: UnplannedKind): UnplannedTasksViewModel {
        return UnplannedTasksViewModel(notes, DbBoardRepository.create()).also {
            it.dispatch(UnplannedAction.LoadScreen(kind, emptyMap()))
        }
    }

    @Test
    fun twoTasksBulkMovedToADateShowThere() {
        val nine = BoardItem.create(LocalDate.now().minusDays(3), LocalTime.of(9, 0))
        val a = task("a", nine)
        val b = task("b", nine)
        val target = LocalDate.now().plusDays(5)
        val list = list(UnplannedKind.OVERDUE_TASKS)
        awaitValue { list.getLiveState().value?.notes?.takeIf { it.size == 2 } }

        list.dispatch(BulkAction.UpdateTime(listOf(a, b), target, null))

        val moved = awaitValue {
            listOf(a, b).mapNotNull { notes.loadNoteById(it.id) }.takeIf { it.all { note -> note.timestamp?.date == target } }
        }
        // Without a new time each task keeps its own.
        assertEquals(listOf(LocalTime.of(9, 0), LocalTime.of(9, 0)), moved.map { it.timestamp?.time })
        // They are no longer overdue.
        awaitValue { list.getLiveState().value?.notes?.takeIf { it.isEmpty() } }
    }
}
