package com.obnelor.reflog.features.appwidgets

import android.appwidget.AppWidgetManager
import android.widget.FrameLayout
import android.widget.TextView
import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.closeTestDb
import com.obnelor.reflog.core.db.repository.openTestDb
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.note.Note
import com.obnelor.reflog.features.note.NoteSource
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.After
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
class TimelineRemoteViewsFactoryTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var db: ReflogDb

    // A fresh database per test: the app's start adds its default daily reminder on every launch.
    @Before
    fun setUp() {
        db = openTestDb()
    }

    @After
    fun tearDown() {
        closeTestDb(db)
    }

    // The default reminder the app's start may have saved shows on every weekday; these tests are about notes.
    private val startReminders = setOf(context.getString(R.string.daily_reminder_default_title),
        context.getString(R.string.daily_reminder_default_night_title))

    // An empty id makes createNote insert a new note (a set id updates an existing one).
    private fun save(id: String, type: NoteType, time: LocalTime) = runBlocking {
        DbNoteRepository.create().createNote(Note(id = "", title = id, description = "",
            timestamp = BoardItem.forDate(LocalDate.now(), time), type = type, taskStatus = NoteStatus.PENDING,
            priority = Priority.UNPRIORITZED, generatedBy = NoteSource.USER, deleted = false), emptySet())
    }

    private fun rowTitles(factory: TimelineRemoteViewsFactory): List<String> {
        return (0 until factory.count).mapNotNull { position ->
            val row = factory.getViewAt(position)!!.apply(context, FrameLayout(context))
            row.findViewById<TextView>(R.id.title)?.text?.toString()
        }.filter { it !in startReminders }
    }

    private fun createWidget(mode: WidgetMode): Int {
        val widgetId = shadowOf(AppWidgetManager.getInstance(context))
            .createWidget(LogsWidgetProvider::class.java, R.layout.appwidget_base_layout)
        // The factory reads this application's settings file.
        SharedPreferencesSettings(context).setWidgetMode(widgetId, mode)
        return widgetId
    }

    @Test
    fun timelineModeShowsTodaysTaskAndNoteInTimeOrder() {
        save("note at noon", NoteType.LOG, LocalTime.NOON)
        save("task at nine", NoteType.TASK, LocalTime.of(9, 0))

        val factory = TimelineRemoteViewsFactory(context, createWidget(WidgetMode.TIMELINE))
        factory.onCreate()
        factory.onDataSetChanged()

        assertEquals(listOf("task at nine", "note at noon"), rowTitles(factory))
        factory.onDestroy()
    }

    @Test
    fun unplannedNotesModeListsNotesWithoutDate() {
        runBlocking {
            DbNoteRepository.create().createNote(Note(id = "", title = "idea", description = "",
                type = NoteType.LOG, taskStatus = NoteStatus.PENDING, priority = Priority.UNPRIORITZED,
                generatedBy = NoteSource.USER, deleted = false), emptySet())
        }
        save("task at nine", NoteType.TASK, LocalTime.of(9, 0))

        val factory = TimelineRemoteViewsFactory(context, createWidget(WidgetMode.UNPLANNED_NOTES))
        factory.onCreate()
        factory.onDataSetChanged()

        assertEquals(listOf("idea"), rowTitles(factory))
        factory.onDestroy()
    }
}
