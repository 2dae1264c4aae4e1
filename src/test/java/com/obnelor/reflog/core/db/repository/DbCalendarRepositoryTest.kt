/*
 * Stores a calendar account and its event instances through DbCalendarRepository on a per-test
 * database, then reads them back. It covers getEvents for a time range and getUpcomingEvents after
 * one event is marked done. Events are seeded at offsets from one fixed now, so the expected ids
 * follow from the ranges.
 */
package com.obnelor.reflog.core.db.repository

import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.entity.CalendarAccountEntity
import com.obnelor.reflog.core.db.entity.CalendarEventInstanceEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class DbCalendarRepositoryTest {

    private lateinit var db: ReflogDb
    private lateinit var repository: DbCalendarRepository
    /**
     * Cut to whole seconds, the unit in which event times are stored through toEpochSecond.
     */
    private val now = ZonedDateTime.now().withNano(0)

    @Before
    fun setUp() {
        db = openTestDb()
        repository = DbCalendarRepository.create()
    }

    @After
    fun tearDown() {
        closeTestDb(db)
    }

    /**
     * Builds a 30-minute instance on calendar 7; eventId is ten times id, so id 2 gives eventId
     * 20.
     */
    private fun event(id: Long, start: ZonedDateTime): CalendarEventInstanceEntity {
        return CalendarEventInstanceEntity(id = id, eventId = id * 10, calendarId = 7, title = "Event $id",
            description = null, startTime = start.toEpochSecond(), endTime = start.plusMinutes(30).toEpochSecond(),
            actualStartTime = null, color = 0, accessLevel = 0, availability = 0)
    }

    @Test
    fun eventInstancesAreReturnedForTheRange() = runBlocking {
        repository.syncAccounts(listOf(CalendarAccountEntity(7, "me@example.org", "Me", "me@example.org", 0, 1)))
        // The account is enabled before its events are read.
        repository.updateAccountStatus(7, true)
        repository.syncEvents(listOf(event(1, now.minusDays(2)), event(2, now.plusHours(1)), event(3, now.plusDays(3))))

        val accounts = repository.getAccounts()
        // Only event 2, an hour from now, starts between one day ago and one day ahead. Event 1
        // (two days ago) and event 3 (in three days) fall outside.
        val events = repository.getEvents(accounts, now.minusDays(1), now.plusDays(1))
        assertEquals(listOf(2L), events.map { it.id })
    }

    @Test
    fun upcomingEventsLeaveOutThoseDoneWithinTheNextTwoHours() = runBlocking {
        repository.syncAccounts(listOf(CalendarAccountEntity(7, "me@example.org", "Me", "me@example.org", 0, 1)))
        repository.updateAccountStatus(7, true)
        repository.syncEvents(listOf(event(2, now.plusHours(1)), event(3, now.plusHours(5))))
        // updateEventStatus is given the instance as read back from the repository, not the entity
        // built by event.
        val soon = repository.getEvents(repository.getAccounts(), now, now.plusDays(1)).first { it.id == 2L }

        repository.updateEventStatus(soon, true)

        // Both events fall within the next day, and marking event 2 done leaves only event 3.
        assertEquals(listOf(3L), repository.getUpcomingEvents(now, now.plusDays(1)).map { it.id })
    }
}
