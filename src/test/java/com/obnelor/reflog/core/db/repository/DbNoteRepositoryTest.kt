/*
 * Saves tasks through DbNoteRepository together with their tags, reminder, checklist and board
 * list, then reads them back, edits their tags and deletes them. setUp creates the tags home and
 * work, checklist c1 and board list l1, and saveTask links each task to all of them. The tests
 * check what loadNote returns and what a timeline query for one day finds. They also check which
 * links remain after a move to the trash or a permanent delete.
 */
package com.obnelor.reflog.core.db.repository

import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.entity.BoardList
import com.obnelor.reflog.core.db.entity.ChecklistMetadata
import com.obnelor.reflog.features.note.NoteBoardList
import com.obnelor.reflog.features.reminders.ParentType
import com.obnelor.reflog.features.reminders.SingleReminder2
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class DbNoteRepositoryTest {

    private lateinit var db: ReflogDb
    private lateinit var repository: DbNoteRepository
    private val today = LocalDate.now()
    /**
     * 10:00 today in the system zone; the tests place tasks relative to it.
     */
    private val tenToday = today.atTime(10, 0).atZone(ZoneId.systemDefault())

    @Before
    fun setUp() {
        db = openTestDb()
        repository = DbNoteRepository.create()
        db.insertTag("home", "Home")
        db.insertTag("work", "Work")
        db.insertChecklist("c1")
        DbBoardRepository.create().upsertBoardList(
            BoardList(id = "l1", boardId = "b1", title = "Next", sortOrder = 0, createdAt = 1, updatedAt = 1, isDeleted = 0))
    }

    @After
    fun tearDown() {
        closeTestDb(db)
    }

    private fun saveTask(id: String, at: ZonedDateTime) {
        // One reminder an hour before the task's time, with a task as its parent.
        val reminder = SingleReminder2("", at.minusHours(1), null, ParentType.TASK, 1L)
        // saveNote must report success. Each task is tagged home and work, linked to checklist c1
        // and placed in list l1 at position 1f.
        assertTrue(repository.saveNote(taskEntity(id, at), listOf("home", "work"), listOf(reminder), "c1", NoteBoardList("l1", 1f)))
    }

    @Test
    fun taskIsSavedAndReadBackWholeAndEditingDropsTheRemovedTag() = runBlocking {
        saveTask("n1", tenToday.plusDays(1))

        val note = repository.loadNote("n1")!!
        assertEquals(setOf("home", "work"), note.tags.map { it.id }.toSet())
        assertEquals(1, note.reminders.size)
        assertEquals(ChecklistMetadata("c1", 2, 1), note.checklist)
        assertEquals("l1", note.list?.boardListId)

        // No tags are added and work is removed, so only home should be left while the reminder
        // and the list link stay.
        repository.createOrUpdateNote(note, emptySet(), note.tags.filter { it.id == "work" }.toSet())

        val edited = repository.loadNote("n1")!!
        assertEquals(setOf("home"), edited.tags.map { it.id }.toSet())
        assertEquals(1, edited.reminders.size)
        assertEquals("l1", edited.list?.boardListId)
    }

    @Test
    fun trashHidesTaskFromTheDayAndPermanentDeleteRemovesItsLinks() = runBlocking {
        saveTask("n1", tenToday)
        saveTask("n2", tenToday.plusHours(2))
        // Spans the start of today to the start of tomorrow in epoch seconds, with notes and tasks
        // both included, so tasks at 10:00 and 12:00 today both fall inside.
        val day = NoteQuery.Timeline.Range(
            start = today.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(),
            end = today.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(),
            excludeNotes = false,
            excludeTasks = false)
        // n1 at 10:00 comes before n2 at 12:00.
        assertEquals(listOf("n1", "n2"), repository.loadNotes(day).map { it.id })

        // Moving n1 to the trash sets isDeleted on its row rather than removing it, and the day
        // query no longer returns it.
        repository.deleteNote(repository.loadNote("n1")!!)
        assertEquals(listOf("n2"), repository.loadNotes(day).map { it.id })
        assertEquals(1, db.noteDao().findById("n1")!!.isDeleted)

        // A permanent delete removes the row and, as checked below, its tags, reminder links,
        // checklist metadata and board list link.
        repository.deleteNotePermanently(repository.loadNote("n2")!!)
        assertNull(db.noteDao().findById("n2"))
        assertTrue(db.tagDao().getMiniTags("n2").isEmpty())
        assertTrue(db.reminderDao().getNoteLinks("n2").isEmpty())
        assertNull(db.checklistDao().getChecklistMetadata("n2"))
        assertNull(DbBoardRepository.create().findListNote("n2"))
        // With n1 in the trash and n2 gone, the day query returns nothing.
        assertTrue(repository.loadNotes(day).isEmpty())
    }
}
