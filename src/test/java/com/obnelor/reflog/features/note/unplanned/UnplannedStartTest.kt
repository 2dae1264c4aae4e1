/*
 * Exercises the unplanned task list opened by the unplanned_tasks link: ticking a task, selecting
 * several through the options sheet, select all, showing completed tasks, the overdue screen and
 * the rating prompt after completed tasks. Tasks are written straight through DbNoteRepository
 * before the app starts. moveToTomorrow drives the reschedule sheet shared by several tests and
 * waits on the stored dates. Before pressing any button, each test calls listRow on a known title
 * so that the list has laid out.
 */
package com.obnelor.reflog.features.note.unplanned

import android.view.View
import android.widget.TextView
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.features.note.Note
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.NoteViewModel
import com.obnelor.reflog.features.note.frames
import com.obnelor.reflog.features.note.listRow
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.start.waitStepping
import com.xiayihui.tools.R
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

@RunWith(RobolectricTestRunner::class)
class UnplannedStartTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own repository object.
     */
    private val notes = DbNoteRepository.create()

    /**
     * runBlocking makes the insert finish before the app is started; timestamp is left null unless
     * a test passes one.
     */
    private fun task(title: String, timestamp: BoardItem? = null): Note = runBlocking {
        notes.createOrUpdateNote(NoteViewModel.emptyNote(NoteType.TASK).copy(title = title, timestamp = timestamp), emptySet(), emptySet())
    }

    /** Picks the rows of the tasks (unless already picked), reschedules them to tomorrow from the action bar and waits until they are moved. */
    private fun MainActivity.moveToTomorrow(vararg moving: Note, pick: Boolean = true): List<Note> {
        // Rows are tapped only while selection mode is on. With pick false, select all has already
        // chosen them.
        if (pick) moving.forEach { listRow(it.title).performClick() }
        // action_1 opens the dates sheet for the picked tasks, which is then taken as the latest
        // dialog.
        topFragment()!!.requireView().findViewById<View>(R.id.action_1).performClick()
        val dates = ShadowDialog.getLatestDialog()
        dates.findViewById<View>(R.id.date_tomorrow).performClick()
        dates.findViewById<View>(R.id.done_cta).performClick()

        val tomorrow = LocalDate.now().plusDays(1)
        // The method returns only when every task that still loads has tomorrow's date. mapNotNull
        // drops ids that no longer load.
        return waitFor { moving.mapNotNull { notes.loadNoteById(it.id) }.takeIf { it.all { n -> n.timestamp?.date == tomorrow } } }
    }

    private fun MainActivity.startSelectingFromTheOptionsSheet() {
        // Selection mode is entered through option_select_multiple in the bar's options sheet.
        topFragment()!!.requireView().findViewById<View>(R.id.bar_option_1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.option_select_multiple).performClick()
    }

    @Test
    fun tickingATaskInTheUnplannedListMarksItDone() {
        val call = task("Call the bank")
        val activity = startApp("taskito://unplanned_tasks").get()

        // The tick is the row's check view, not the row itself.
        activity.listRow("Call the bank").findViewById<View>(R.id.check).performClick()

        waitStepping { notes.loadNoteById(call.id)?.takeIf { it.taskStatus == NoteStatus.DONE } }
    }

    @Test
    fun twoTasksBulkMovedToTomorrowAreDatedThere() {
        val a = task("Water plants")
        val b = task("Pay rent")
        val activity = startApp("taskito://unplanned_tasks").get()
        // This only waits for the list to show its rows; the returned row is not used.
        activity.listRow("Pay rent")

        activity.startSelectingFromTheOptionsSheet()
        // an action with nothing picked yet asks for a pick instead of acting
        activity.topFragment()!!.requireView().findViewById<View>(R.id.action_1).performClick()
        // The message is compared as literal English text.
        assertEquals("Select at least one item first", activity.findViewById<TextView>(R.id.bulk_message).text.toString())
        activity.moveToTomorrow(a, b)
    }

    @Test
    fun selectAllPicksEveryTaskOfTheList() {
        val a = task("Feed the cat")
        val b = task("Buy milk")
        val activity = startApp("taskito://unplanned_tasks").get()
        activity.listRow("Buy milk")

        activity.startSelectingFromTheOptionsSheet()
        // select_all picks every row, so moveToTomorrow is told not to tap them again.
        activity.topFragment()!!.requireView().findViewById<View>(R.id.select_all).performClick()
        activity.moveToTomorrow(a, b, pick = false)
    }

    @Test
    fun completedTasksShowFromTheOptionsSheet() {
        // updateTaskStatus takes the note that task returned, marking it done before the app
        // starts.
        runBlocking { notes.updateTaskStatus(task("Old chore"), NoteStatus.DONE) }
        task("Open chore")
        val activity = startApp("taskito://unplanned_tasks").get()
        activity.listRow("Open chore")

        activity.topFragment()!!.requireView().findViewById<View>(R.id.bar_option_1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.option_completed_tasks).performClick()

        // Old chore is found only after the option, and the header string confirms that completed
        // tasks are shown.
        activity.listRow("Old chore")
        assertTrue(activity.topFragment()!!.requireView().findText(activity.getString(R.string.h2_completed_tasks_shown)) != null)
    }

    @Test
    fun overdueTasksRescheduledTogetherKeepTheirTimes() {
        // Both tasks are dated three days ago at 9:00, before today.
        val nine = BoardItem.create(LocalDate.now().minusDays(3), LocalTime.of(9, 0))
        val a = task("Renew passport", nine)
        val b = task("Book dentist", nine)
        val activity = startApp("taskito://unplanned_tasks").get()
        // As the timeline's overdue card does.
        activity.router.navigateTo(UnfinishedTasksScreen())
        activity.listRow("Renew passport")

        // Here the FAB starts the selection.
        activity.topFragment()!!.requireView().findViewById<View>(R.id.fab).performClick()
        // After the FAB turns selection on, moveToTomorrow picks the two rows by tapping them.
        val moved = activity.moveToTomorrow(a, b)
        // Without a new time each task keeps its own.
        assertEquals(listOf(LocalTime.of(9, 0), LocalTime.of(9, 0)), moved.map { it.timestamp?.time })
    }

    @Test
    fun theEighthTaskDoneHereAsksForARatingOnceTheTimelineShows() {
        // Seven tasks are done before the start, so ticking Call mum makes the eighth.
        runBlocking { repeat(7) { notes.updateTaskStatus(task("Chore $it"), NoteStatus.DONE) } }
        val task = task("Call mum")
        val activity = startApp("taskito://unplanned_tasks").get()

        activity.listRow("Call mum").findViewById<View>(R.id.check).performClick()
        // the rating check counts the done tasks 30 ms after the tick: the tick is stored by then, as on a device
        waitStepping { notes.loadNoteById(task.id)?.takeIf { it.taskStatus == NoteStatus.DONE } }
        // the completed-task count is reported just before the prompt waits for the timeline
        waitFor { frames(); FirebaseAnalytics.getInstance(activity).userProperties["completed_tasks_level"] }
        // The timeline tab is found by its header text within the bottom bar.
        activity.findViewById<View>(R.id.bottom_nav_bar).findText(activity.getString(R.string.timeline_header))!!.performClick()

        waitFor { frames(); ShadowDialog.getLatestDialog()?.window?.decorView?.findText(activity.getString(R.string.banner_rate_app_title)) }
    }
}
