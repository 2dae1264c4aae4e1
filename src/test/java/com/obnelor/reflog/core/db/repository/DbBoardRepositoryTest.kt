/*
 * Walks board lists through DbBoardRepository on a test database that is opened before each test
 * and closed after it. The test covers creating, reordering by sortOrder, archiving and deleting
 * lists, including a list that holds a note. In its expectations, getActiveBoardLists leaves
 * archived lists out while loadAllLists keeps them, and both are ordered by sortOrder.
 */
package com.obnelor.reflog.core.db.repository

import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.entity.BoardList
import com.obnelor.reflog.core.db.entity.BoardListNote
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class DbBoardRepositoryTest {

    private lateinit var db: ReflogDb
    private lateinit var repository: DbBoardRepository

    @Before
    fun setUp() {
        db = openTestDb()
        repository = DbBoardRepository.create()
    }

    @After
    fun tearDown() {
        closeTestDb(db)
    }

    /**
     * Builds a list on board b1 that is unarchived and not deleted by default; the test raises
     * updatedAt on each rewrite of a list.
     */
    private fun list(id: String, sortOrder: Int, updatedAt: Long = 1, archived: Int = 0): BoardList {
        return BoardList(id = id, boardId = "b1", title = "List $id", sortOrder = sortOrder,
            createdAt = 1, updatedAt = updatedAt, isDeleted = 0, isArchived = archived)
    }

    @Test
    fun listsAreCreatedReorderedArchivedAndDeleted() = runBlocking {
        repository.upsertBoardLists(listOf(list("a", 0), list("b", 1), list("c", 2)))
        assertEquals(listOf("a", "b", "c"), repository.getActiveBoardLists().map { it.id })

        // Moving a to sortOrder 3 puts it after c (2), giving b, c, a.
        repository.upsertBoardList(list("a", 3, updatedAt = 2))
        assertEquals(listOf("b", "c", "a"), repository.getActiveBoardLists().map { it.id })

        // c keeps sortOrder 2 but is archived. Active lists skip it, while all lists still show it
        // between b and a.
        repository.upsertBoardList(list("c", 2, updatedAt = 3, archived = 1))
        assertEquals(listOf("b", "a"), repository.getActiveBoardLists().map { it.id })
        assertEquals(listOf("b", "c", "a"), repository.loadAllLists().map { it.id })

        db.noteDao().insert(taskEntity("n1", ZonedDateTime.now()))
        // Note n1 is placed in list b at position 1f, so deleting b with deleteNotes = true
        // reaches it.
        repository.saveListNote(BoardListNote("n1", "b", 1f))
        repository.deleteList(repository.loadList("b")!!, deleteNotes = true)
        assertEquals(listOf("c", "a"), repository.loadAllLists().map { it.id })
        // The note row is kept with isDeleted set to 1, while its link to the list is gone.
        assertEquals(1, db.noteDao().findById("n1")!!.isDeleted)
        assertNull(repository.findListNote("n1"))

        // deleteLists removes lists by id, and c no longer loads at all.
        repository.deleteLists(listOf("c"))
        assertNull(repository.loadList("c"))
        assertEquals(listOf("a"), repository.loadAllLists().map { it.id })
    }
}
