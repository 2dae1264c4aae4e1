package com.obnelor.reflog.features.bookmarks

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.bookmark.support.Bookmark
import com.obnelor.reflog.bookmark.support.BookmarkRepository
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.core.db.repository.insertTag
import com.obnelor.reflog.features.bookmarks.detail.BookmarkFragment
import com.obnelor.reflog.features.bookmarks.list.BookmarkListFragment
import com.obnelor.reflog.features.bookmarks.list.BookmarkListScreen
import com.obnelor.reflog.features.checklist.Checklist2
import com.obnelor.reflog.features.checklist.ChecklistItem2
import com.obnelor.reflog.features.checklist.ChecklistStore
import com.obnelor.reflog.features.note.NoteFragment
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.frames
import com.obnelor.reflog.features.note.listRow
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskFragment
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.threeten.bp.LocalDate

/**
 * In every test, seeding through trip() or insertTag happens before startApp, so the data is
 * already stored when the first screen opens.
 */
@RunWith(RobolectricTestRunner::class)
class BookmarkStartTest {

    /** A stored template "Trip" (or title) with the checklist passport, tickets. */
    private fun trip(tags: Set<MiniTag> = emptySet(), title: String = "Trip"): Bookmark = runBlocking {
        // The list is built inside let so each item's entryId can point at the list's own id
        // "trip-list". mapIndexed gives the items ids "trip-0" and "trip-1" and positions 0 and 1,
        // in the order passport, tickets.
        val checklist = Checklist2(id = "trip-list").let { list ->
            list.copy(items = listOf("passport", "tickets").mapIndexed { i, t -> ChecklistItem2(id = "trip-$i", entryId = list.id, title = t, position = i) })
        }
        // The checklist is stored before the bookmark, and the bookmark save is passed
        // checklist.id to link the two.
        ChecklistStore().save(checklist)
        // The saved Bookmark is what trip() returns, and tests compare its checklist id with the
        // copy that a note or repeating task gets.
        BookmarkRepository.instance.save(Bookmark(id = "", title = title, description = "pack", priority = Priority.HIGH, tags = tags), checklist.id)
    }

    @Test
    fun templateWithChecklistSavedOnTheDetailScreenShowsInTheList() {
        // The templates deep link opens the template list as the top fragment, and its fab starts
        // a new template.
        val activity = startApp("taskito://templates").get()
        waitFor { activity.topFragment()?.view }.findViewById<View>(R.id.fab).performClick()

        val detail = waitFor { (activity.topFragment() as? BookmarkFragment)?.view }
        detail.findViewById<EditText>(R.id.title).setText("Weekly review")
        // The add-item action is found by its visible string, and it opens a sheet that is then
        // read back as the latest dialog.
        activity.clickText(activity.getString(R.string.checklist_section_header_add_cta))
        val itemSheet = ShadowDialog.getLatestDialog()
        itemSheet.findViewById<EditText>(R.id.title).setText("inbox zero")
        // The item is saved and the sheet is dismissed before done is pressed on the template
        // itself.
        itemSheet.findViewById<View>(R.id.save_cta).performClick()
        itemSheet.dismiss()
        frames()
        detail.findViewById<View>(R.id.done_cta).performClick()

        val row = activity.listRow("Weekly review")
        // The new row must show "0/1": one checklist item, none checked.
        assertTrue(row.findText("0/1") != null)
    }

    @Test
    fun noteFromTemplateForTomorrowCopiesTitleChecklistAndTags() {
        // The tag must exist in the database before the template refers to it.
        ReflogApp.getDatabase().insertTag("travel-tag", "travel")
        val template = trip(setOf(MiniTag("travel-tag", null, "travel", null)))
        val tomorrow = LocalDate.now().plusDays(1)
        val activity = startApp("taskito://templates").get()
        // As the timeline's "from template" action does.
        activity.router.navigateTo(BookmarkListScreen(tomorrow, null))

        // On a list opened for a date, tapping a row opens a NoteFragment instead of the template
        // detail.
        activity.listRow("Trip").performClick()
        // Waiting for "Trip" in the editor makes sure the template has filled it before done is
        // pressed.
        val editor = waitFor { (activity.topFragment() as? NoteFragment)?.view?.takeIf { it.findText("Trip") != null } }
        editor.findViewById<View>(R.id.done_cta).performClick()

        val notes = DbNoteRepository.create()
        // This polls every stored note until one has the title, a timestamp, a checklist and tags,
        // so the assertions below run only once the whole save is visible.
        val note = waitFor { notes.getAllNoteIds().mapNotNull { notes.loadNoteById(it) }.firstOrNull { it.title == "Trip" && it.timestamp != null && it.checklist != null && it.tags.isNotEmpty() } }
        assertEquals("Trip", note.title)
        assertEquals(NoteType.TASK, note.type)
        assertEquals(tomorrow, note.timestamp?.date)
        assertEquals(2, note.checklist?.total)
        // A different checklist id shows that the note received its own copy of the template's
        // checklist rather than sharing it.
        assertTrue(note.checklist?.id != template.checklist?.id)
        assertEquals(listOf("travel"), note.tags.map { it.name })
    }

    @Test
    fun templateExportedAsTaskFromTheListMenuIsStored() {
        trip()
        val activity = startApp("taskito://templates").get()

        // The row's more-options button opens a dialog, and option_task in it opens a note editor
        // prefilled from the template.
        activity.listRow("Trip").findViewById<View>(R.id.option_more_options).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.option_task).performClick()
        waitFor { (activity.topFragment() as? NoteFragment)?.view?.takeIf { it.findText("Trip") != null } }
                .findViewById<View>(R.id.done_cta).performClick()

        // Back on the list, which tells that the note was created.
        waitFor { activity.topFragment() as? BookmarkListFragment }
        val notes = DbNoteRepository.create()
        // Without a date, unlike the note made for tomorrow in the test above.
        val note = waitFor { notes.getAllNoteIds().mapNotNull { notes.loadNoteById(it) }.firstOrNull { it.title == "Trip" && it.timestamp == null && it.checklist != null } }
        // The exported task keeps both checklist items of the template.
        assertEquals(NoteType.TASK, note.type)
        assertEquals(2, note.checklist?.total)
    }

    @Test
    fun templatePickedFromTheOpenEditorFillsIt() {
        ReflogApp.getDatabase().insertTag("abroad-tag", "abroad")
        // This uses the title "Hike" so the row and the editor can't be confused with the default
        // "Trip".
        trip(setOf(MiniTag("abroad-tag", null, "abroad", null)), "Hike")
        val activity = startApp("taskito://create_task").get()
        // option_import_bookmark opens the template list from inside the editor, and the confirm
        // dialog after picking a row is accepted with its positive button.
        waitFor { (activity.topFragment() as? NoteFragment)?.view }.findViewById<View>(R.id.option_import_bookmark).performClick()
        activity.listRow("Hike").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The checklist item "passport" and the tag "abroad" must both show before title and
        // description are checked.
        val editor = waitFor { (activity.topFragment() as? NoteFragment)?.view?.takeIf { it.findText("passport") != null && it.findText("abroad") != null } }
        assertEquals("Hike", editor.findViewById<EditText>(R.id.title).text.toString())
        assertEquals("pack", editor.findViewById<EditText>(R.id.description).text.toString())
    }

    @Test
    fun templateExportedAsRepeatingTaskCreatesOne() {
        ReflogApp.getDatabase().insertTag("yearly-tag", "yearly")
        val template = trip(setOf(MiniTag("yearly-tag", null, "yearly", null)), "Camp")
        val activity = startApp("taskito://templates").get()

        activity.listRow("Camp").findViewById<View>(R.id.option_more_options).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.option_repeating_task).performClick()
        // Each poll first runs the main looper for 100 ms, then looks for a RepeatingTaskFragment
        // that shows the template's title.
        waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); (activity.topFragment() as? RepeatingTaskFragment)?.view?.takeIf { it.findText("Camp") != null } }
                .findViewById<View>(R.id.done_cta).performClick()

        val dao = ReflogApp.getDatabase().repeatingTaskDao()
        // This takes the first stored repeating task. Only one is expected, since this test
        // creates only one.
        val task = waitFor { dao.getAll().firstOrNull() }
        assertEquals("Camp", task.title)
        // Stored with the template's tags and its own copy of the checklist once the editor closes.
        waitFor { activity.topFragment()?.takeIf { it !is RepeatingTaskFragment } }
        // The task is reloaded through the repository after the editor has closed, to read its
        // tags and checklist.
        val stored = runBlocking { DbRepeatingTaskRepository.create().getById(task.id)!! }
        assertEquals(listOf("yearly"), stored.tags.map { it.name })
        assertEquals(2, stored.checklist?.total)
        // As with notes, the repeating task must own a checklist copy distinct from the
        // template's.
        assertTrue(stored.checklist?.id != template.checklist?.id)
    }

    @Test
    fun templateWithEmptyTitleAndTextIsNotStored() {
        val activity = startApp("taskito://templates").get()
        waitFor { activity.topFragment()?.view }.findViewById<View>(R.id.fab).performClick()
        val detail = waitFor { (activity.topFragment() as? BookmarkFragment)?.view }

        // Done is pressed with title and text left empty.
        detail.findViewById<View>(R.id.done_cta).performClick()

        // The empty new template closes its screen and nothing is saved.
        waitFor { activity.topFragment()?.takeIf { it !is BookmarkFragment } }
        // This checks that no stored template has a blank title. It also holds when nothing is
        // stored at all.
        assertTrue(runBlocking { BookmarkRepository.instance.loadAll() }.none { it.title.isBlank() })
    }
}
