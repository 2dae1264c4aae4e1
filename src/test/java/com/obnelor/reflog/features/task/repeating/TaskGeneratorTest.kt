package com.obnelor.reflog.features.task.repeating

import android.content.Context
import org.robolectric.RuntimeEnvironment
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.datetime.epochToLocalDate
import com.obnelor.reflog.features.reminders.ReminderMetadata
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.reminders.repeat.RepetitionState
import com.obnelor.reflog.features.reminders.waitUntil
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskEffect
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskEvent
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskViewModel
import com.obnelor.reflog.features.task.repeating.details.SaveAction
import com.obnelor.reflog.features.task.repeating.workmanager.TaskGeneratorWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Clock
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class TaskGeneratorTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository = DbRepeatingTaskRepository.create()
    private val today = LocalDate.now()

    /**
     * The start date counts as an occurrence, so the repetition starts on its first matching day.
     */
    private fun weekly(vararg days: DayOfWeek) = RepetitionState(
        RepeatMode.WEEKLY,
        ReminderMetadata.createDefault().copy(weekly = List(7) { i -> if (DayOfWeek.of(i + 1) in days) 1 else 0 }),
        generateSequence(today) { it.plusDays(1) }.first { it.dayOfWeek in days },
        null
    )

    private fun expectedDates(vararg days: DayOfWeek) =
        (0..30L).map { today.plusDays(it) }.filter { it.dayOfWeek in days }

    private fun instanceDates(taskId: String) = runBlocking {
        repository.getTaskInstances(taskId, 0L).map { it.timestamp.epochToLocalDate() }.sorted()
    }

    /**
     * Saves a task through the editor, as the editor screen does.
     */
    private fun save(taskId: String?, repetition: RepetitionState, action: SaveAction): List<TransientEvent> {
        val viewModel = RepeatingTaskViewModel()
        val effects = mutableListOf<TransientEvent>()
        viewModel.subscribe { effects.add(it) }
        viewModel.dispatch(RepeatingTaskEvent.LoadRepeatingTask(Clock.systemDefaultZone(), taskId, null, null))
        waitUntil { viewModel.getLiveState().value?.initialized == true }
        viewModel.dispatch(RepeatingTaskEvent.RepetitionChanged(repetition))
        viewModel.dispatch(RepeatingTaskEvent.SaveTask("Gym", "", null, action))
        waitUntil { effects.any { it is RepeatingTaskEffect.Created || it is RepeatingTaskEffect.Finished || it is RepeatingTaskEffect.ReloadAndExit } }
        return effects
    }

    private fun createMondayThursday(): String {
        val effects = save(null, weekly(DayOfWeek.MONDAY, DayOfWeek.THURSDAY), SaveAction.SAVE_REQUESTED)
        return effects.filterIsInstance<RepeatingTaskEffect.Created>().single().task.taskId
    }

    @Test
    fun mondayThursdayTaskGeneratesThoseDatesOnce() {
        val taskId = createMondayThursday()
        val expected = expectedDates(DayOfWeek.MONDAY, DayOfWeek.THURSDAY)
        assertEquals(expected, instanceDates(taskId))

        runBlocking { TaskGenerator().generateNewTaskEntities(today.plusDays(30)) }
        assertEquals(expected, instanceDates(taskId))
    }

    @Test
    fun editingThePatternReplacesFutureTasks() {
        val taskId = createMondayThursday()

        save(taskId, weekly(DayOfWeek.TUESDAY), SaveAction.SAVE_CONFIRMED)

        assertEquals(expectedDates(DayOfWeek.TUESDAY), instanceDates(taskId))
    }

    @Test
    fun workerRunsGeneration() {
        val task = runBlocking {
            repository.createTask(createDefault().copy(title = "Plan week", repeatMode = RepeatMode.DAILY), emptySet())!!
        }
        assertEquals(emptyList<LocalDate>(), instanceDates(task.taskId))

        val worker = TestListenableWorkerBuilder.from(context, TaskGeneratorWorker::class.java).build()
        val result = runBlocking { worker.doWork() }

        assertEquals(ListenableWorker.Result.success(), result)
        assertEquals((0..30L).map { today.plusDays(it) }, instanceDates(task.taskId))
    }
}
