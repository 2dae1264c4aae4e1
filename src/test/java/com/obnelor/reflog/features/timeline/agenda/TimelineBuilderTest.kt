/*
 * Tests TimelineBuilder.getUpcomingItems directly on hand-made TimelineData for today. The notes
 * vary per test, beside one daily reminder at 18:00 and one calendar event from 14:00 to 15:00.
 * Results are checked through the titles of TextItem rows and the item classes at fixed positions.
 * The three tests cover default time order, leaving out done tasks, and ordering by priority.
 */
package com.obnelor.reflog.features.timeline.agenda

import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.calendar.sync.CalendarEventInstance
import com.obnelor.reflog.features.note.Note
import com.obnelor.reflog.features.note.NoteSource
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.reminders.ReminderMetadata
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.timeline.TextItem
import com.obnelor.reflog.features.timeline.TimelineBoards
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.features.timeline.TimelineNotes
import com.obnelor.reflog.features.timeline.TimelineParams
import com.obnelor.reflog.features.timeline.TimelineReminders
import com.obnelor.reflog.features.timeline.configuration.TimelineConfig
import com.obnelor.reflog.features.timeline.configuration.TimelineSortOrder
import com.obnelor.reflog.priority.Priority
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class TimelineBuilderTest {

    private val context = RuntimeEnvironment.getApplication()
    private val today = LocalDate.now()
    /**
     * Event times are zoned in the JVM's default zone so they fall on today's local date.
     */
    private val zone = ZoneId.systemDefault()

    @Before
    fun setUp() {
        // DateFormatter must be set up before the builder and the label checks use its instance.
        DateFormatter.initialize(context)
    }

    /**
     * Every note sits on today at the given time. Status defaults to pending and priority to
     * unprioritized.
     */
    private fun note(id: String, type: NoteType, time: LocalTime, status: NoteStatus = NoteStatus.PENDING, priority: Priority = Priority.UNPRIORITZED) = Note(
        id = id,
        title = id,
        description = "",
        timestamp = BoardItem.forDate(today, time),
        type = type,
        taskStatus = status,
        priority = priority,
        generatedBy = NoteSource.USER,
        deleted = false
    )

    /**
     * The reminder repeats daily from three days back, and the tests expect its 18:00 occurrence
     * today.
     */
    private val reminder = Reminder2(
        reminderId = "reminder",
        title = "reminder",
        description = "",
        repeatMode = RepeatMode.DAILY,
        secondsOfDay = LocalTime.of(18, 0),
        metadata = ReminderMetadata.createDefault(),
        tags = emptySet(),
        enabled = true,
        startDate = today.minusDays(3),
        endTimestamp = null,
        createdAt = ZonedDateTime.now().minusDays(3),
        updatedAt = ZonedDateTime.now().minusDays(3),
        createNoteWhenDone = false,
        isDeleted = false,
        showInTimeline = true,
        skipSync = false
    )

    /**
     * A one-hour event today from 14:00 to 15:00, with no all-day date.
     */
    private val event = CalendarEventInstance(
        id = 1, eventId = 10, calendarId = 100, accountName = "me", accountDisplayName = "Work",
        title = "event", description = null,
        start = today.atTime(14, 0).atZone(zone), end = today.atTime(15, 0).atZone(zone),
        allDayDate = null, color = 0, isPrivate = false, isFree = false
    )

    /**
     * Every build holds the same reminder and event, and only the notes and the config change.
     */
    private fun build(config: TimelineConfig, vararg notes: Note): List<TimelineItem> {
        val data = TimelineData(TimelineNotes(notes.toList()), TimelineBoards(), TimelineReminders(listOf(reminder)),
            listOf(event), emptyList(), emptyList(), null)
        return TimelineBuilder(context, DateFormatter.getInstance(), TimelineParams())
            // Today only: the daily reminder is also due tomorrow, and the default config lists dates newest first.
            .getUpcomingItems(data, TimelineBuildConfig(today, today, config, false))
    }

    /**
     * Only TextItem rows are kept, which leaves the day header out of the title lists.
     */
    private fun titles(items: List<TimelineItem>) = items.filterIsInstance<TextItem>().map { it.title }

    @Test
    fun todayListsTaskNoteEventAndReminderInTimeOrderUnderTodaysHeader() {
        // The note is passed first, yet the task at 9:00 must come before it, so the order comes
        // from the builder.
        val items = build(TimelineConfig.createDefault(),
            note("note", NoteType.LOG, LocalTime.of(12, 0)),
            note("task", NoteType.TASK, LocalTime.of(9, 0)))

        assertEquals(today, (items.first() as TimelineItem.DayHeaderItem).date)
        // By time: task 9:00, note 12:00, event 14:00, reminder 18:00.
        assertEquals(listOf("task", "note", "event", "reminder"), titles(items))
        // Index 0 is the header, so the task is at 1, the note at 2, the event at 3 and the
        // reminder at 4.
        assertTrue(items[1] is TimelineItem.TaskItem)
        assertTrue(items[2] is TimelineItem.NoteItem)
        // The reminder row shows its time of day, not its creation time.
        assertEquals(DateFormatter.getInstance().formatTime(LocalTime.of(18, 0)), (items[4] as TimelineItem.ReminderItem).timeLabel)
    }

    @Test
    fun completedTasksAreLeftOutWhenTheOptionIsOff() {
        // Only showCompletedTasks differs from the default.
        val config = TimelineConfig.createDefault().copy(showCompletedTasks = false)
        val items = build(config,
            note("note", NoteType.LOG, LocalTime.of(12, 0)),
            note("done", NoteType.TASK, LocalTime.of(8, 0), NoteStatus.DONE),
            note("task", NoteType.TASK, LocalTime.of(9, 0)))

        // The done task at 8:00 would come first by time, so its absence is the check.
        assertEquals(listOf("task", "note", "event", "reminder"), titles(items))
    }

    @Test
    fun priorityOrderPutsHighPriorityFirst() {
        // Only the item order differs from the default.
        val config = TimelineConfig.createDefault().copy(itemOrder = TimelineSortOrder.PRIORITY_DESC)
        val items = build(config,
            note("low", NoteType.TASK, LocalTime.of(7, 0), priority = Priority.LOW),
            note("high", NoteType.TASK, LocalTime.of(20, 0), priority = Priority.HIGH))

        // By time the low task at 7:00 would lead. With PRIORITY_DESC, the high task at 20:00 must
        // come first.
        assertEquals("high", titles(items).first())
    }
}
