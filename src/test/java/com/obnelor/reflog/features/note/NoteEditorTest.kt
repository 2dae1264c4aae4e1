package com.obnelor.reflog.features.note

import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.bookmark.support.Bookmark
import com.obnelor.reflog.bookmark.support.BookmarkRepository
import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.repository.ChecklistDaoProvider
import com.obnelor.reflog.core.db.repository.DbBoardRepository
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.checklist.Checklist2
import com.obnelor.reflog.features.checklist.ChecklistEvent
import com.obnelor.reflog.features.checklist.ChecklistSnapshot
import com.obnelor.reflog.features.checklist.ChecklistStore
import com.obnelor.reflog.features.checklist.ChecklistViewModel
import com.obnelor.reflog.priority.Priority
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class NoteEditorTest {

    private lateinit var db: ReflogDb
    private lateinit var notes: DbNoteRepository
    private val events = mutableListOf<TransientEvent>()

    @Before
    fun setUp() {
        db = openNoteTestDb()
        notes = DbNoteRepository.create()
    }

    @After
    fun tearDown() {
        closeNoteTestDb(db)
    }

    private fun editor(): NoteViewModel {
        return NoteViewModel(notes, DbBoardRepository.create(), BookmarkRepository(db), ChecklistDaoProvider.create(), ChecklistStore(db))
                .also { it.subscribe { event -> events.add(event) } }
    }

    private fun typeChecklist(vararg items: String): Checklist2 {
        val checklist = ChecklistViewModel(ChecklistDaoProvider.create(), ChecklistStore(db))
        checklist.dispatch(ChecklistEvent.Initialize)
        items.forEach { checklist.dispatch(ChecklistEvent.AddItem(it)) }
        return awaitValue { checklist.getLiveState().value?.text?.takeIf { it.items.size == items.size } }
    }

    @Test
    fun taskWithDateAndChecklistIsStored() {
        val date = LocalDate.now().plusDays(2)
        val editor = editor()
        editor.dispatch(NoteRouteActions.create(null, date, NoteType.TASK, null))
        val checklist = typeChecklist("milk", "eggs")
        editor.dispatch(NoteAction.ChecklistCreated(checklist))

        editor.dispatch(NoteAction.SaveNote("Buy food", "for the weekend", ChecklistSnapshot(null, checklist), exit = true))

        val saved = awaitValue { events.filterIsInstance<NoteSavedEvent>().firstOrNull() }
        val stored = awaitValue { notes.loadNoteById(saved.note.id)?.takeIf { it.checklist?.total == 2 } }
        assertEquals("Buy food", stored.title)
        assertEquals(NoteType.TASK, stored.type)
        assertEquals(date, stored.timestamp?.date)
        assertTrue(saved.isCreated)
    }

    @Test
    fun newNoteWithoutTextIsDropped() {
        val editor = editor()
        editor.dispatch(NoteRouteActions.create(null, null, NoteType.LOG, null))

        editor.dispatch(NoteAction.SaveNote("", "  ", null, exit = true))

        awaitValue { events.firstOrNull { it is GoBack } }
        assertTrue(notes.getAllNoteIds().isEmpty())
    }

    @Test
    fun noteFromBookmarkCopiesTitleAndChecklist() {
        val template = typeChecklist("passport", "tickets")
        // The checklist screen shows each item at once and stores it in the background.
        awaitValue { ChecklistDaoProvider.create().fetchChecklist(template.id, allowTemplate = true)?.takeIf { it.items.size == 2 } }
        val bookmark = runBlocking {
            BookmarkRepository(db).save(Bookmark(id = "", title = "Trip", description = "pack", priority = Priority.HIGH), template.id)
        }
        val tomorrow = LocalDate.now().plusDays(1)
        val editor = editor()

        editor.dispatch(NoteRouteActions.create(null, tomorrow, null, null, bookmarkId = bookmark.id))
        val state = awaitValue { editor.getLiveState().value?.takeIf { it.initialized && it.bookmark != null } }
        editor.dispatch(NoteAction.SaveNote(state.note.title, state.note.description, null, exit = true))

        val saved = awaitValue { events.filterIsInstance<NoteSavedEvent>().firstOrNull() }
        val stored = notes.loadNoteById(saved.note.id)!!
        assertEquals("Trip", stored.title)
        assertEquals(NoteType.TASK, stored.type)
        assertEquals(tomorrow, stored.timestamp?.date)
        assertEquals(2, stored.checklist?.total)
        assertTrue(stored.checklist?.id != template.id)
    }
}
