package com.obnelor.reflog.features.timeline

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.provider.CalendarContract
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.features.calendar.sync.CalendarSyncRunner
import com.obnelor.reflog.features.calendar.sync.DeviceCalendarStubProvider
import com.obnelor.reflog.features.note.NoteFactory
import com.obnelor.reflog.features.note.NoteFragment
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.reminders.ReminderMetadata
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.timeline.configuration.ConfigurationFragment
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.visibleTexts
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import java.time.Duration

// a tall screen, so that the whole day fits in the list
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class TimelineStartTest {

    private val today = LocalDate.now()
    private val zone = ZoneId.systemDefault()

    private fun addNote(title: String, type: NoteType, date: LocalDate, time: LocalTime) = runBlocking {
        DbNoteRepository.create().createNote(NoteFactory.create(date.atTime(time).atZone(zone), type).copy(title = title), emptySet())
    }

    private fun addReminderAt18() = runBlocking {
        DbReminderRepository.create().createOrUpdateReminder(Reminder2(
            reminderId = "", title = "reminder", description = "", repeatMode = RepeatMode.DAILY,
            secondsOfDay = LocalTime.of(18, 0), metadata = ReminderMetadata.createDefault(), tags = emptySet(),
            enabled = true, startDate = today.minusDays(1), endTimestamp = null,
            createdAt = ZonedDateTime.now().minusDays(1), updatedAt = ZonedDateTime.now().minusDays(1),
            createNoteWhenDone = false, isDeleted = false, showInTimeline = true, skipSync = false), emptySet(), emptySet())
    }

    /** An event of the device calendar at 20:00, imported as the app's calendar import does. */
    private fun importEventAt20() {
        Robolectric.setupContentProvider(DeviceCalendarStubProvider::class.java, CalendarContract.AUTHORITY)
        DeviceCalendarStubProvider.addCalendar(DeviceCalendarStubProvider.Calendar(1, "me@work", "Work"))
        fun millis(hour: Int) = today.atTime(hour, 0).atZone(zone).toEpochSecond() * 1000L
        DeviceCalendarStubProvider.addEvent(DeviceCalendarStubProvider.Event(instanceId = 1, eventId = 101, calendarId = 1,
            title = "event", begin = millis(20), end = millis(21)))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR)
        SharedPreferencesSettings.getInstance().setCalendarSyncEnabled(true)
        runBlocking { CalendarSyncRunner().sync() }
    }

    private fun MainActivity.list(): View = findViewById<RecyclerView>(R.id.recyclerview)

    /** Lets the screen's delayed work (withDelay, the router's trim) run. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun todaysTaskNoteReminderAndEventShowInThatOrderUnderTodaysHeader() {
        addNote("task", NoteType.TASK, today, LocalTime.of(9, 0))
        addNote("note", NoteType.LOG, today, LocalTime.of(12, 0))
        addReminderAt18()
        importEventAt20()

        val activity = startApp().get()

        val texts = waitFor { activity.list().visibleTexts().takeIf { "event" in it } }
        assertEquals(listOf("task", "note", "reminder", "event"), texts.filter { it in setOf("task", "note", "reminder", "event") })
        val header = today.dayOfWeek.getDisplayName(org.threeten.bp.format.TextStyle.FULL, java.util.Locale.getDefault())
        assert(texts.indexOf(header) in 0 until texts.indexOf("task")) { "today's header before the items: $texts" }
    }

    @Test
    fun tickingTheTaskMarksItDoneAndItStaysWhileCompletedTasksShow() {
        val task = addNote("tick me", NoteType.TASK, today, LocalTime.of(9, 0))
        val activity = startApp().get()

        val title = waitFor { activity.list().findText("tick me") }
        var row = title.parent as View
        while (row.findViewById<View>(R.id.check) == null) row = row.parent as View
        row.findViewById<View>(R.id.check).performClick()

        waitFor { runBlocking { DbNoteRepository.create().loadNote(task.id) }?.takeIf { it.taskStatus == NoteStatus.DONE } }
        later()
        assertNotNull(activity.list().findText("tick me"))
    }

    @Test
    fun theFabsTaskOpensTheEditorWithTodaysDate() {
        val activity = startApp().get()

        activity.findViewById<View>(R.id.fab).performClick()
        activity.clickText("Task")
        later()

        val editor = waitFor { activity.topFragment() as? NoteFragment }
        val route = editor.getScreen() as NoteRoute
        assertEquals(NoteType.TASK, route.schedule?.type)
        assertEquals(today, route.schedule?.date)
    }

    @Test
    fun configuringNotesOffHidesTheNote() {
        addNote("a note", NoteType.LOG, today, LocalTime.of(12, 0))
        val activity = startApp().get()
        waitFor { activity.list().findText("a note") }

        activity.findViewById<View>(R.id.bar_option_2).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.config_item).performClick()
        waitFor { activity.topFragment() as? ConfigurationFragment }
        activity.clickText("Notes")
        activity.onBackPressed()
        later()

        waitFor { (activity.topFragment() as? TimelineFragment)?.takeIf { activity.list().findText("a note") == null } }
    }

    @Test
    fun swipingToTomorrowInDayModeShowsTomorrowsItems() {
        addNote("today's task", NoteType.TASK, today, LocalTime.of(9, 0))
        addNote("tomorrow's task", NoteType.TASK, today.plusDays(1), LocalTime.of(9, 0))
        // the preference the timeline reads its mode from
        SharedPreferencesSettings(RuntimeEnvironment.getApplication()).setTlDayMore(true)
        val activity = startApp().get()
        val list = activity.list()
        waitFor { list.findText("today's task") }

        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, at: Long, x: Float) = MotionEvent.obtain(start, start + at, action, x, 200f, 0).also { list.dispatchTouchEvent(it) }
        touch(MotionEvent.ACTION_DOWN, 0, 400f)
        touch(MotionEvent.ACTION_MOVE, 40, 250f)
        touch(MotionEvent.ACTION_UP, 80, 100f)
        later()

        waitFor { list.findText("tomorrow's task") }
        assertNull(list.findText("today's task"))
    }
}
