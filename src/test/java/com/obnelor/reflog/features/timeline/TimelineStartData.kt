/*
 * Stores data before a timeline test calls startApp. Notes and daily reminders go straight through
 * the database repositories. Calendar events go through a content provider and the app's own
 * calendar sync. Each seeding call blocks until its write or sync returns, so the data is in place
 * for the app's first load. The file also finds the timeline's list and advances the main looper
 * by one second so delayed work can run.
 */
package com.obnelor.reflog.features.timeline

import android.Manifest
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.DbReminderRepository
import com.obnelor.reflog.features.calendar.sync.CalendarSyncRunner
import com.obnelor.reflog.features.calendar.sync.DeviceCalendarStubProvider
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteFactory
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.reminders.ReminderMetadata
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import java.time.Duration

// What the timeline start tests store before the app starts. Each test has its own class: the app's
// settings singleton keeps the preferences of the first test of a JVM.

internal val today: LocalDate get() = LocalDate.now()
/**
 * Dates and times are zoned in the JVM's default zone, both for notes and for the event times in
 * importEvent.
 */
private val zone = ZoneId.systemDefault()

/**
 * NoteFactory makes the note for the given moment and type, and only its title is replaced. The
 * created note is returned so a test can look it up by id later.
 */
internal fun addNote(title: String, type: NoteType, date: LocalDate, time: LocalTime): Note2 = runBlocking {
    DbNoteRepository.create().createNote(NoteFactory.create(date.atTime(time).atZone(zone), type).copy(title = title), emptySet())
}

/**
 * The reminder repeats daily from the day before today, and its created and updated times are one
 * day back. An empty reminderId is passed to createOrUpdateReminder.
 */
internal fun addDailyReminder(title: String, time: LocalTime) = runBlocking {
    DbReminderRepository.create().createOrUpdateReminder(Reminder2(
        reminderId = "", title = title, description = "", repeatMode = RepeatMode.DAILY,
        secondsOfDay = time, metadata = ReminderMetadata.createDefault(), tags = emptySet(),
        enabled = true, startDate = today.minusDays(1), endTimestamp = null,
        createdAt = ZonedDateTime.now().minusDays(1), updatedAt = ZonedDateTime.now().minusDays(1),
        createNoteWhenDone = false, isDeleted = false, showInTimeline = true, skipSync = false), emptySet(), emptySet())
}

/** An event of the device calendar today, imported as the app's calendar import does. */
internal fun importEvent(title: String, hour: Int) {
    // The stub provider is registered under the calendar authority, then given one calendar and
    // one event before the sync runs.
    Robolectric.setupContentProvider(DeviceCalendarStubProvider::class.java, CalendarContract.AUTHORITY)
    DeviceCalendarStubProvider.addCalendar(DeviceCalendarStubProvider.Calendar(1, "me@work", "Work"))
    // Gives epoch milliseconds for the given hour today. For hour 20 the event runs from 20:00 to
    // 21:00 local time.
    fun millis(hour: Int) = today.atTime(hour, 0).atZone(zone).toEpochSecond() * 1000L
    DeviceCalendarStubProvider.addEvent(DeviceCalendarStubProvider.Event(instanceId = 1, eventId = 101, calendarId = 1,
        title = title, begin = millis(hour), end = millis(hour + 1)))
    // Calendar read permission is granted and calendar sync is switched on in the settings before
    // sync() is called.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR)
    SharedPreferencesSettings.getInstance().setCalendarSyncEnabled(true)
    runBlocking { CalendarSyncRunner().sync() }
}

/**
 * Returns the activity's view with id recyclerview, typed as a plain View for the text lookups.
 */
internal fun MainActivity.timelineList(): View = findViewById<RecyclerView>(R.id.recyclerview)

/** Lets the screens' delayed work (withDelay, the router's trim) run. */
internal fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
