/*
 * Tests CalendarSyncRunner against DeviceCalendarStubProvider, which is registered under
 * CalendarContract.AUTHORITY and seeded with two calendars and three events at fixed hours
 * relative to today. After a sync, results are read back from the app's own tables through
 * DbCalendarRepository. The stub is cleared after each test so events don't carry over.
 */
package com.obnelor.reflog.features.calendar.sync

import android.provider.CalendarContract
import com.obnelor.reflog.core.db.repository.DbCalendarRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class CalendarSyncRunnerTest {

    private val zone = ZoneId.systemDefault()
    private val today = LocalDate.now()

    /**
     * Converts a local date and hour in the system zone to epoch milliseconds. Minutes and seconds
     * are zero, e.g. today at 10 gives 10:00 local time.
     */
    private fun millis(date: LocalDate, hour: Int) = date.atTime(hour, 0).atZone(zone).toEpochSecond() * 1000L

    /**
     * eventId is instanceId + 100 to keep the two ids apart, and each event lasts one hour. An
     * hour of 23 would ask atTime for hour 24, which it rejects.
     */
    private fun event(id: Long, calendarId: Long, title: String, date: LocalDate, hour: Int) =
        DeviceCalendarStubProvider.Event(instanceId = id, eventId = id + 100, calendarId = calendarId, title = title,
            begin = millis(date, hour), end = millis(date, hour + 1))

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(DeviceCalendarStubProvider::class.java, CalendarContract.AUTHORITY)
        DeviceCalendarStubProvider.addCalendar(DeviceCalendarStubProvider.Calendar(1, "me@work", "Work"))
        DeviceCalendarStubProvider.addCalendar(DeviceCalendarStubProvider.Calendar(2, "me@home", "Home"))
        DeviceCalendarStubProvider.addEvent(event(1, 1, "standup", today, 10))
        DeviceCalendarStubProvider.addEvent(event(2, 2, "dentist", today.plusDays(1), 12))
        // This event lies 40 days ahead, while storedTitles reads up to 60 days ahead, so its
        // absence from the expected lists comes from the sync range, not the query.
        DeviceCalendarStubProvider.addEvent(event(3, 1, "far away", today.plusDays(40), 9))
    }

    @After
    fun tearDown() {
        DeviceCalendarStubProvider.clear()
    }

    private fun storedTitles(): List<String> = runBlocking {
        val repository = DbCalendarRepository.create()
        // Only visible accounts count, which is how unchecking a calendar hides its events.
        val accounts = repository.getAccounts().filter { it.isVisible }
        // The query starts 7 days back at the start of the day, so today's morning event is always
        // inside it.
        val start = today.minusDays(7).atStartOfDay(zone)
        // Titles are sorted so the comparison doesn't depend on the order rows come back in.
        repository.getEvents(accounts, start, ZonedDateTime.now().plusDays(60)).map { it.title }.sorted()
    }

    @Test
    fun importCopiesTheEventsOfTheRangeFromBothCalendars() {
        runBlocking { CalendarSyncRunner().sync() }

        assertEquals(listOf("dentist", "standup"), storedTitles())
        assertEquals(listOf("Home", "Work"), runBlocking { DbCalendarRepository.create().getAccounts() }.map { it.displayName() }.sorted())
    }

    @Test
    fun uncheckingACalendarHidesItsEvents() {
        runBlocking {
            CalendarSyncRunner().sync()
            // The Home calendar's id 2 is used as the account id.
            DbCalendarRepository.create().updateAccountStatus(2, false)
        }

        assertEquals(listOf("standup"), storedTitles())
    }

    @Test
    fun aSecondSyncIfStaleRightAfterwardsDoesNothing() {
        // The first syncIfStale imports. The event added afterwards must not appear, because the
        // second call right after finds nothing stale.
        runBlocking { CalendarSyncRunner().syncIfStale() }
        DeviceCalendarStubProvider.addEvent(event(4, 1, "late addition", today, 16))

        runBlocking { CalendarSyncRunner().syncIfStale() }

        assertEquals(listOf("dentist", "standup"), storedTitles())
    }
}
