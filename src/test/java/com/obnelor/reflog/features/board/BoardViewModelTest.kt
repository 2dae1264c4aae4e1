package com.obnelor.reflog.features.board

import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.repository.DbBoardRepository
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.NoteViewModel
import com.obnelor.reflog.features.note.awaitValue
import com.obnelor.reflog.features.note.closeNoteTestDb
import com.obnelor.reflog.features.note.openNoteTestDb
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BoardViewModelTest {

    private lateinit var db: ReflogDb
    private lateinit var notes: DbNoteRepository
    private lateinit var board: BoardViewModel

    @Before
    fun setUp() {
        db = openNoteTestDb()
        notes = DbNoteRepository.create()
        board = BoardViewModel(DbBoardRepository.create(), notes, DbRepeatingTaskRepository.create(), UserJourneyTracker.instance)
        board.dispatch(BoardEvent.Load)
    }

    @After
    fun tearDown() {
        closeNoteTestDb(db)
    }

    private fun createList(title: String, expected: Int): BoardList2 {
        board.dispatch(BoardEvent.CreateList(title, "#FF7043"))
        val lists = awaitValue { board.getLiveState().value?.allLists?.takeIf { it.size == expected } }
        return lists.first { it.title == title }
    }

    @Test
    fun aTaskMovedIntoAListShowsThereWithItsProgress() {
        createList("Home", 1)
        val work = createList("Work", 2)
        val task = runBlocking {
            notes.createOrUpdateNote(NoteViewModel.emptyNote(NoteType.TASK).copy(title = "Report"), emptySet(), emptySet())
        }

        board.dispatch(BoardEvent.MoveItems(listOf(task), work))

        val state = awaitValue {
            board.getLiveState().value?.takeIf { it.selectedListId == work.id && it.drafts.any { d -> d.id == task.id } }
        }
        assertEquals(1, state.selectedProgress?.totalCount)
        assertEquals(0, state.selectedProgress?.completedCount)
    }

    @Test
    fun theFourthListIsRefusedWhileNothingIsBought() {
        val guard = FeatureGuard.create(RuntimeEnvironment.getApplication())
        val unlocked = guard.isAllowed(AddOnPrompt.ORGANIZER)
        assertFalse(unlocked)

        createList("One", 1)
        createList("Two", 2)
        assertTrue(board.canAddList(unlocked))
        createList("Three", 3)

        assertFalse(board.canAddList(unlocked))
    }
}
