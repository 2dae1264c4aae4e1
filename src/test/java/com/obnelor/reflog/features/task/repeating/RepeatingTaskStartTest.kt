/*
 * Exercises repeating tasks end to end: the editor, generation of instances over the next 30 days,
 * editing and deleting, the generator worker, the purchase guard and the info sheet. Helpers
 * compute the expected dates and poll the repository, because instances appear only after work
 * passes between the database thread and the main thread. saveWeekly expects the editor on top and
 * drives the repeat picker. createMondayThursday builds on it and returns the id of the one task
 * that was new.
 */
package com.obnelor.reflog.features.task.repeating

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.features.settings.clickInLatestDialog
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.datetime.epochToLocalDate
import com.obnelor.reflog.features.purchases.PurchasesListFragment
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskFragment
import com.obnelor.reflog.features.task.repeating.list.RepeatingTaskListFragment
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.start.visibleTexts
import com.obnelor.reflog.trial.TrialPreferences
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class RepeatingTaskStartTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository = DbRepeatingTaskRepository.create()
    /**
     * Fixed when the test class is created, so every date helper in one test uses the same day.
     */
    private val today = LocalDate.now()

    /** The editor starts a task today, and its start day counts as an occurrence. */
    private fun expectedDates(vararg days: DayOfWeek) = (0..30L).map { today.plusDays(it) }.filter { it == today || it.dayOfWeek in days }

    /** Each generated task takes a few hops between the database thread and the main thread. */
    private fun waitForDates(taskId: String, expected: List<LocalDate>, after: LocalDate = today.minusDays(1)) =
        waitFor(30_000) { instanceDates(taskId).filter { it > after }.takeIf { it == expected.filter { it > after } } }

    private fun instanceDates(taskId: String) = runBlocking {
        // Instance timestamps become local dates, sorted so that they can be compared with the
        // ascending expected lists.
        repository.getTaskInstances(taskId, 0L).map { it.timestamp.epochToLocalDate() }.sorted()
    }

    private fun taskIds() = runBlocking { repository.getAll().map { it.taskId } }


    /** In the editor on top: opens the repeat picker, chooses weekly on the given days (Monday is 0) and saves. */
    private fun MainActivity.saveWeekly(vararg dayIndexes: Int) {
        val editor = waitFor { topFragment() as? RepeatingTaskFragment }
        editor.requireView().findViewById<View>(R.id.repetition_container).performClick()
        val picker = waitFor { (topFragment() as? TaskRepetitionSelectorFragment)?.view }
        picker.findViewById<View>(R.id.repeat_mode).performClick()
        clickInLatestDialog(getString(R.string.repeat_option_weekly))
        val days = picker.findViewById<ViewGroup>(R.id.select_days_container)
        (0 until 7).forEach { if (days.getChildAt(it).isSelected != (it in dayIndexes)) days.getChildAt(it).performClick() }
        picker.findViewById<View>(R.id.done_cta).performClick()
        // Idling after closing the picker lets the editor come back on top before its own done
        // button is looked up.
        idle()
        waitFor { topFragment() as? RepeatingTaskFragment }.requireView().findViewById<View>(R.id.done_cta).performClick()
        idle()
    }

    private fun createMondayThursday(): String {
        // Marks the info as already seen, as the list's info option does in the last test, so the
        // editor opens without its sheet.
        UserJourneyTracker.instance.putFlag("recurring_task_info_seen")
        val before = taskIds()
        val activity = startApp("taskito://repeating_tasks/create").get()
        waitFor { (activity.topFragment() as? RepeatingTaskFragment)?.view }.findViewById<EditText>(R.id.title).setText("Gym")
        activity.saveWeekly(0, 3)
        // The new id is the one not present before; singleOrNull keeps polling while there are
        // none or several.
        return waitFor { (taskIds() - before.toSet()).singleOrNull() }
    }

    @Test
    fun mondayThursdayTaskSavedInTheEditorGeneratesThoseDatesOnce() {
        val taskId = createMondayThursday()
        val expected = expectedDates(DayOfWeek.MONDAY, DayOfWeek.THURSDAY)
        waitForDates(taskId, expected)

        // Running the generator again up to the same horizon must leave the dates unchanged, which
        // shows that no duplicates are made.
        runBlocking { TaskGenerator().generateNewTaskEntities(today.plusDays(30)) }
        assertEquals(expected, instanceDates(taskId))
    }

    @Test
    fun editingThePatternReplacesTheFutureTasks() {
        val taskId = createMondayThursday()
        waitForDates(taskId, expectedDates(DayOfWeek.MONDAY, DayOfWeek.THURSDAY))

        val activity = startApp("taskito://repeating_tasks/details?id=$taskId").get()
        // Index 1 selects Tuesday only.
        activity.saveWeekly(1)
        // confirm that the future tasks follow the new pattern
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }.findViewById<View>(android.R.id.button1).performClick()

        // from tomorrow on, only Tuesdays
        waitForDates(taskId, expectedDates(DayOfWeek.TUESDAY), after = today)
    }

    @Test
    fun theWorkerTheAppEnqueuesRunsTheGeneration() {
        // Created straight in the repository, so no instances exist until something generates
        // them, as the next line checks.
        val task = runBlocking { repository.createTask(createDefault().copy(title = "Plan week"), emptySet())!! }
        assertEquals(emptyList<LocalDate>(), instanceDates(task.taskId))

        startApp("taskito://repeating_tasks")
        // Starting the app must enqueue exactly one work item tagged "rtask_generator".
        val work = waitFor { WorkManager.getInstance(context).getWorkInfosByTag("rtask_generator").get().singleOrNull() }
        // The test driver then treats its initial delay as passed, so the work runs now.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setInitialDelayMet(work.id)

        // A task made from createDefault is expected to have an instance on each of the 31 days.
        waitForDates(task.taskId, (0..30L).map { today.plusDays(it) })
    }

    @Test
    fun theFourthRepeatingTaskIsRefusedWhileNothingIsBought() {
        TrialPreferences(context).setStartDate(today.minusDays(TrialPreferences.TRIAL_DAYS.toLong()))
        // Three tasks are created directly, so the tap below would make a fourth.
        runBlocking { repeat(3) { repository.createTask(createDefault().copy(title = "Task $it"), emptySet()) } }
        val tasks = taskIds().size

        val activity = startApp("taskito://repeating_tasks").get()
        // Waits until the list's recycler view is visible before tapping add.
        val list = waitFor { (activity.topFragment() as? RepeatingTaskListFragment)?.view?.takeIf { it.findViewById<View>(R.id.recyclerview).visibility == View.VISIBLE } }
        list.findViewById<View>(R.id.add_cta).performClick()
        // Accepting the guard dialog leads to the purchases list instead of the editor.
        clickInLatestDialog(activity.getString(R.string.feature_guard_dialog_positive_cta))

        waitFor { activity.topFragment() as? PurchasesListFragment }
        assertEquals(tasks, taskIds().size)
    }

    @Test
    fun deletingThroughTheToolbarRemovesTheFutureTasksAndKeepsThePastOnes() {
        UserJourneyTracker.instance.putFlag("recurring_task_info_seen")
        val task = runBlocking { repository.createTask(createDefault().copy(title = "Water plants", startDate = today.minusDays(2)), emptySet())!! }
        // Instances are generated from two days ago to two days ahead.
        runBlocking { TaskGenerator().createTaskEntities(task.taskId, today.minusDays(2), today.plusDays(2)) }

        val activity = startApp("taskito://repeating_tasks/details?id=${task.taskId}").get()
        waitFor { (activity.topFragment() as? RepeatingTaskFragment)?.view }.findViewById<View>(R.id.bar_option_1).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }.findViewById<View>(android.R.id.button1).performClick()

        val past = listOf(today.minusDays(2), today.minusDays(1))
        // Waits until only the two past days remain; today's instance goes along with the later
        // ones.
        waitFor { runBlocking { DbNoteRepository.create().getRepeatedTaskInstances(task.taskId, 0L) }.map { it.timestamp!!.date }.takeIf { it == past } }
        // The repeating task itself must be gone from the repository as well.
        assertTrue(task.taskId !in taskIds())
    }

    @Test
    fun theListsInfoOptionOpensTheSheetWhichTheEditorThenNoLongerShows() {
        val task = runBlocking { repository.createTask(createDefault().copy(title = "Read"), emptySet())!! }
        val list = startApp("taskito://repeating_tasks").get()
        waitFor { (list.topFragment() as? RepeatingTaskListFragment)?.view }.findViewById<View>(R.id.bar_option_1).performClick()
        // The list's first bar option must open a bottom sheet showing the "how it works" text.
        waitFor { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.window?.decorView?.findText(context.getString(R.string.generic_how_it_works)) }

        val editor = startApp("taskito://repeating_tasks/details?id=${task.taskId}").get()
        waitFor { (editor.topFragment() as? RepeatingTaskFragment)?.view }
        // getShownDialogs counts every dialog shown during the test, so a count of 1 means the
        // editor added no second sheet.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is BottomSheetDialog })
    }
}
