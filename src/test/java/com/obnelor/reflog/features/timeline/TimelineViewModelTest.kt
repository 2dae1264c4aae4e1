/*
 * Tests TimelineViewModel against FakeStrategy, which serves a fixed list of notes filtered by
 * date and records the range of its latest load. Each test dispatches an action and then idles the
 * main looper, so work posted there finishes before the next step. The shown test checks the range
 * requested after scrolling past the bottom of a week-mode timeline.
 */
package com.obnelor.reflog.features.timeline

import android.os.Looper
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.note.Note
import com.obnelor.reflog.features.note.NoteSource
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.timeline.agenda.TimelineBuilder
import com.obnelor.reflog.features.timeline.agenda.TimelineData
import com.obnelor.reflog.features.timeline.configuration.TimelineConfig
import com.obnelor.reflog.priority.Priority
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

@RunWith(RobolectricTestRunner::class)
class TimelineViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val today = LocalDate.now()

    /**
     * Serves fixed notes per day and records the status changes.
     */
    private class FakeStrategy(var notes: List<Note>) : TimelineStrategy() {
        // Each setTaskDone call appends its note id and flag here, in call order.
        val done = mutableListOf<Pair<String, Boolean>>()
        // Holds the start and end of the latest load call, and is null until the first load.
        var loadedRange: Pair<LocalDate, LocalDate>? = null

        override fun getConfig(): TimelineConfig = TimelineConfig.createDefault()
        override fun isMoveCompletedChecklistToBottom(): Boolean = false

        override suspend fun load(start: LocalDate, end: LocalDate, config: TimelineConfig): TimelineData {
            loadedRange = start to end
            // Only notes dated within start..end, both ends included, are returned. Every note
            // needs a timestamp, or the !! throws.
            val inRange = notes.filter { it.timestamp!!.date in start..end }
            // Boards, reminders and the other lists stay empty, so only notes reach the builder.
            return TimelineData(TimelineNotes(inRange), TimelineBoards(), TimelineReminders(), emptyList(), emptyList(), emptyList(), null)
        }

        override suspend fun setTaskDone(noteId: String, done: Boolean) {
            this.done.add(noteId to done)
            // Rewrites the matching note's status so a later load sees the change, and leaves the
            // other notes as they are.
            notes = notes.map { if (it.id == noteId) it.copy(taskStatus = if (done) NoteStatus.DONE else NoteStatus.PENDING) else it }
        }
    }

    /**
     * Each task is pending at 9:00 on the given day, unprioritized, with its id as its title.
     */
    private fun task(id: String, date: LocalDate) = Note(id = id, title = id, description = "",
        timestamp = BoardItem.forDate(date, LocalTime.of(9, 0)), type = NoteType.TASK, taskStatus = NoteStatus.PENDING,
        priority = Priority.UNPRIORITZED, generatedBy = NoteSource.USER, deleted = false)

    private lateinit var strategy: FakeStrategy
    private lateinit var viewModel: TimelineViewModel

    @Before
    fun setUp() {
        DateFormatter.initialize(context)
        // The strategy starts with one task for today and one for tomorrow.
        strategy = FakeStrategy(listOf(task("today", today), task("tomorrow", today.plusDays(1))))
        viewModel = TimelineViewModel(strategy, TimelineBuilder(context, DateFormatter.getInstance(), TimelineParams()))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    @Test
    fun overscrollAtTheBottomLoadsTwoMoreWeeks() {
        // Init with dayMode false makes the first load before the scroll.
        viewModel.dispatch(TimelineAction.Init(dayMode = false))
        idle()

        viewModel.dispatch(TimelineAction.ScrollDown)
        idle()

        // The expected range runs from 7 days before today to 28 days after it.
        assertEquals(today.minusDays(7) to today.plusDays(28), strategy.loadedRange)
    }
}
