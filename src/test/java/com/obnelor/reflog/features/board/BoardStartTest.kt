/*
 * Drives the board screen through MainActivity under Robolectric, using the helpers in this class:
 * lists are created from the create sheet, tasks are added to lists through the repositories, and
 * a list's options sheet is reached by tapping the list twice in the strip. The tests cover moving
 * items, sorting, archiving, deleting with and without items, the three-list limit, and, inside
 * signedIn, syncing deletes, creates, renames and repeating tasks with a StubServer. Every test
 * starts from empty tables, and most steps wait through shown or waitFor because the screens fill
 * in after posted work runs.
 */
package com.obnelor.reflog.features.board

import androidx.appcompat.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.core.db.repository.DbBoardRepository
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.NoteViewModel
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskFragment
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.trial.TrialPreferences
import com.xiayihui.tools.R
import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.core.networking.ServerConfig
import com.obnelor.reflog.core.networking.sync2.SyncHelper
import com.obnelor.reflog.stubserver.StubServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class BoardStartTest {

    private val notes = DbNoteRepository.create()
    private val boards = DbBoardRepository.create()
    private lateinit var activity: MainActivity

    /**
     * Empties every table so lists and notes from an earlier test never appear.
     */
    @Before
    fun setUp() = com.obnelor.reflog.core.db.DatabaseProvider.getDatabase().clearAllTables()

    /** waitFor, letting frames pass so the lists lay out their rows. */
    private fun <T> shown(check: () -> T?): T = waitFor {
        // Advances the main looper 20 ms on each try, so posted frames and layout run between
        // checks.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        check()
    }

    private fun click(text: String) {
        // Looks for the text anywhere in the activity's window, then idles so the click's effects
        // run.
        shown { activity.window.decorView.findText(text) }.performClick()
        idle()
    }

    /**
     * Only a dialog that is still showing counts, so a dismissed earlier sheet is not returned.
     */
    private fun sheet() = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }

    /** The create sheet: from the FAB while there is no list, then from the strip's "New list". */
    private fun createList(title: String) {
        val strip = activity.findViewById<View>(R.id.board_lists)
        // The strip is visible once a list exists; before that, only the FAB opens the sheet.
        if (strip.visibility == View.VISIBLE) click("New list") else activity.findViewById<View>(R.id.fab).performClick()
        val sheet = sheet()
        sheet.findViewById<EditText>(R.id.title)!!.setText(title)
        sheet.findViewById<View>(R.id.save_cta)!!.performClick()
        // Waits until the new title shows in the strip, so the next call sees the strip visible.
        shown { strip.findText(title) }
    }

    /**
     * Returns the id of the first stored list with this title; first throws if there is none.
     */
    private fun listId(title: String) = runBlocking { boards.loadAllLists().first { it.title == title }.id }

    private fun addTask(title: String, list: String): String = runBlocking {
        // Creates the task directly in the database rather than through the screen.
        val task = notes.createOrUpdateNote(NoteViewModel.emptyNote(NoteType.TASK).copy(title = title), emptySet(), emptySet())
        // Assigns the new task to the list's id.
        NoteBoardRepository(notes, boards).updateProject(listOf(task), listId(list), false)
        task.id
    }

    private fun clickInSheet(text: String) {
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.findText(text) }.performClick()
        idle()
    }

    /** Picks the item with that label in the latest option list (ChipPicker's dialog). */
    private fun pickOption(label: String) {
        val dialog = sheet() as AlertDialog
        val list = dialog.listView
        // Items are matched by their toString text; first throws if no label matches.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
        // Clicks that position, with the index also passed as its row id.
        list.performItemClick(null, index, index.toLong())
        idle()
    }

    /** Selects the list in the strip, then taps it again for its options sheet. */
    private fun openOptions(title: String, firstCard: String? = null) {
        click(title)
        // When a card is given, waits until it shows, so the list's contents are loaded before the
        // second tap.
        firstCard?.let { card -> shown { cardTitles().takeIf { card in it } } }
        // A tap on the list already selected opens its options sheet.
        click(title)
        sheet()
    }

    private fun cardTitles(): List<String> {
        val cards = activity.findViewById<RecyclerView>(R.id.recyclerview)
        // Reads only the laid-out card views, in screen order.
        return (0 until cards.childCount).map { cards.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
    }

    @Test
    fun twoListsFromTheSheetAndATaskMovedIntoOneShowsWithItsProgress() {
        activity = startApp("taskito://board").get()
        createList("Home")
        createList("Work")
        addTask("Report", "Home")

        openOptions("Home", "Report")
        clickInSheet("Move all items")
        // Picks Work as the destination in the list chooser.
        pickOption("Work")
        click("Work")

        // 0/1: none of the list's one task is done.
        shown { activity.findViewById<View>(R.id.board_progress).findText("0/1") }
        // the cards lay out after the progress shows
        shown { cardTitles().takeIf { it == listOf("Report") } }
    }

    @Test
    fun sortingAlphabeticallyOrdersTheCards() {
        activity = startApp("taskito://board").get()
        createList("Home")
        createList("Other")
        // Titles in mixed case: the expected order apple, Banana, Cherry ignores case, where a
        // plain code-point sort would put apple last.
        listOf("Cherry", "apple", "Banana").forEach { addTask(it, "Home") }

        openOptions("Home", "apple")
        sheet().findViewById<View>(R.id.sort_container)!!.performClick()
        // The label comes from sortOrderLabel, so it matches the text the picker shows.
        pickOption(sortOrderLabel(SortOrder.ALPHABET_ASC, activity))

        shown { cardTitles().takeIf { it == listOf("apple", "Banana", "Cherry") } }
    }

    @Test
    fun archivingHidesAListAndDeletingRemovesItsTasksOnlyWithDeleteItems() {
        activity = startApp("taskito://board").get()
        listOf("Old", "Trash", "Keep").forEach { createList(it) }
        val trashed = addTask("Junk", "Trash")
        val kept = addTask("Useful", "Keep")

        openOptions("Old")
        clickInSheet("Archive")
        // The second Archive confirms in the next sheet.
        clickInSheet("Archive list")
        val strip = activity.findViewById<View>(R.id.board_lists)
        // findText gives null once the list is gone; that becomes true because waitFor waits for a
        // non-null value.
        shown { strip.findText("Old").let { if (it == null) true else null } }

        openOptions("Trash", "Junk")
        clickInSheet("Delete")
        // This option makes the delete take the list's tasks too.
        clickInSheet("Also delete its items")
        clickInSheet("Delete")
        // Without a server, the task stays stored with its deleted flag set.
        waitFor { notes.loadNoteById(trashed)?.deleted?.takeIf { it } }

        openOptions("Keep", "Useful")
        clickInSheet("Delete")
        // Without the items option, the list goes but its task stays.
        clickInSheet("Delete")
        shown { strip.findText("Keep").let { if (it == null) true else null } }
        // Lets any remaining delete work finish before the task is checked.
        idle()
        assertFalse(notes.loadNoteById(kept)!!.deleted)
        // The archived list is still stored; only the two deleted lists are gone.
        assertEquals(listOf("Old"), runBlocking { boards.loadAllLists() }.map { it.title })
    }

    @Test
    fun theFourthListIsRefusedWhileNothingIsBought() {
        // The test relies on a 20-day-old trial leaving the limit of three lists in force.
        TrialPreferences(RuntimeEnvironment.getApplication()).setStartDate(LocalDate.now().minusDays(20))
        activity = startApp("taskito://board").get()
        listOf("One", "Two", "Three").forEach { createList(it) }

        click("New list")
        val sheet = sheet()

        assertNotNull(sheet.window!!.decorView.findText("Get more lists"))
        // The sheet hides the create form, so no fourth list can be entered.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.create_list_container)!!.visibility)
        assertEquals(3, runBlocking { boards.loadAllLists() }.size)
    }

    /** Runs block with kim@example.com registered on a stand-in server that the app points at. */
    private fun signedIn(block: (StubServer) -> Any?) {
        val server = StubServer().start()
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl)
        // The finally block runs even when block throws, so a failing test still logs out, stops
        // the server and clears the property.
        try {
            AccountApi.register("kim@example.com", "secret1")
            block(server)
        } finally {
            AccountApi.logout()
            server.stop()
            System.clearProperty(ServerConfig.PROPERTY)
        }
    }

    @Test
    fun aSyncedListIsDeletedOnTheServerWhenSignedIn() {
        signedIn {
            activity = startApp("taskito://board").get()
            createList("Shared")
            createList("Other")
            val task = addTask("Synced task", "Shared")
            // Runs on Dispatchers.IO, off the main thread, and pushes the list and the task before
            // the delete.
            runBlocking(Dispatchers.IO) { SyncHelper.instance.pushAll() }

            openOptions("Shared", "Synced task")
            clickInSheet("Delete")
            clickInSheet("Also delete its items")
            clickInSheet("Delete")

            // A list with a server id is deleted here only after the server confirms its DELETE,
            // and its items with the ids that the server reports.
            waitFor { runBlocking { boards.loadAllLists() }.map { it.title }.takeIf { it == listOf("Other") } }
            // Here the task row is gone altogether, unlike the delete without a server, which
            // leaves it flagged deleted.
            waitFor { if (notes.loadNoteById(task) == null) true else null }
        }
    }

    @Test
    fun aSignedInUsersNewListAndItsRenameReachTheServerWithoutAPoll() {
        signedIn { server ->
            activity = startApp("taskito://board").get()
            // Titles of the board lists the server holds for the account, read from each item's
            // nested board_list map.
            val serverTitles = { server.itemsOf("kim@example.com", "board_lists").map { (it["board_list"] as Map<*, *>)["title"] } }
            createList("Errands")
            // The create reached the server without a poll.
            waitFor { serverTitles().takeIf { it == listOf("Errands") } }
            // a list counts as changed when its updated_at (whole seconds) is past the synced_at of its last push
            waitFor { runBlocking { boards.loadAllLists() }.single().syncedAt?.takeIf { it < System.currentTimeMillis() / 1000 } }

            openOptions("Errands")
            // The options sheet holds the title field, and saving it renames the list.
            sheet().findViewById<EditText>(R.id.title)!!.setText("Weekend errands")
            sheet().findViewById<View>(R.id.save_cta)!!.performClick()
            waitFor { serverTitles().takeIf { it == listOf("Weekend errands") } }
        }
    }

    @Test
    fun aSignedInUsersRepeatingTaskReachesTheServerWithItsList() {
        signedIn { server ->
            activity = startApp("taskito://board").get()
            createList("Shared")
            // Waits until the single list has a server id from its push; single throws if more
            // than one list exists.
            val listServerId = waitFor { runBlocking { boards.loadAllLists() }.single().serverId }

            // Set before the repeating-task editor opens from its deep link.
            UserJourneyTracker.instance.putFlag("recurring_task_info_seen")
            // A new activity on the create deep link; activity now refers to it.
            activity = startApp("taskito://repeating_tasks/create").get()
            val editor = waitFor { (activity.topFragment() as? RepeatingTaskFragment)?.view }
            editor.findViewById<EditText>(R.id.title).setText("Stand-up")
            // The board list option lays out later, hence shown.
            shown { editor.findViewById<View>(R.id.option_board_list_container) }.performClick()
            pickOption("Shared")
            editor.findViewById<View>(R.id.done_cta).performClick()

            val task = waitFor { server.itemsOf("kim@example.com", "repeating_tasks").singleOrNull() }
            // The server's task refers to the list by its server id, read as a Number so any
            // decoded numeric type compares.
            assertEquals(listServerId, ((task["board_list"] as? Map<*, *>)?.get("list_id") as? Number)?.toInt())
        }
    }
}
