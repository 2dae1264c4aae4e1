/*
 * Serves calendar event instances to the timeline. After the sync check passes, it reads accounts
 * from DbCalendarRepository, then the events of the selected accounts for the next 31 days, then
 * hides near-term instances that are already marked done. Accounts, events and per-instance done
 * flags each sit in their own RepoCache, filled by the lambda handed to get, and clearCaches
 * empties all three. The status cache's tag holds the set of instance ids it was loaded for, and
 * both loadCalendarInstanceStatus and updateEventStatus keep that tag in step with the cached map.
 * Note lookups and status writes go through CalendarEventSaver.
 */
package com.obnelor.reflog.features.timeline.data

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.cache.RepoCache
import com.obnelor.reflog.core.db.repository.DbCalendarRepository
import com.obnelor.reflog.core.db.repository.NoteRepository
import com.obnelor.reflog.datetime.toZonedDateTime
import com.obnelor.reflog.features.calendar.sync.CalendarAccount
import com.obnelor.reflog.features.calendar.sync.CalendarEventInstance
import com.obnelor.reflog.features.calendar.sync.CalendarEventSaver
import com.obnelor.reflog.features.calendar.sync.CalendarSyncEnabledChecker
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.timeline.toMillis
import org.threeten.bp.LocalDate

internal class CalendarEventsRepository(noteRepository: NoteRepository) {
    private val database = DbCalendarRepository.create()

    private val accountsCache = RepoCache<List<CalendarAccount>>()
    private val eventsCache = RepoCache<List<CalendarEventInstance>>()
    private val instanceStatusCache = RepoCache<Map<Long, Boolean>>()

    private val calendarSync = CalendarEventSaver(
        database,
        noteRepository
    )

    private val permissionChecker = CalendarSyncEnabledChecker(ReflogApp.getContext())

    fun clearCaches() {
        accountsCache.clear()
        eventsCache.clear()
        instanceStatusCache.clear()
    }

    /**
     * Returns an empty list when the sync check fails. Otherwise an event is dropped only when its
     * status is true, so an event ending tomorrow that is marked done is hidden.
     */
    suspend fun loadCalendarEvents(): List<CalendarEventInstance> {
        if (!permissionChecker.checkCalendarEnabledAndPermission()) {
            return listOf()
        }

        val today = LocalDate.now().atStartOfDay().toZonedDateTime()

        val accounts = accountsCache.get {
            database.getAccounts()
        }

        val events = eventsCache.get {
            database.getEvents(
                accounts.filter { it.isSelected() },
                today,
                today.plusDays(31)
            )
        }

        // only query the db for the cached status
        // of events ending before the day after tomorrow
        val pastLimit = today.plusDays(2)
        val pastEvents = events.filter { it.end < pastLimit }.map { it.id }
        val cachedStatus = loadCalendarInstanceStatus(pastEvents)

        return events.filter { cachedStatus[it.id] != true }
    }

    suspend fun loadCalendarInstanceStatus(ids: List<Long>): Map<Long, Boolean> {
        // clear the cached status if we are querying
        // a different set of instance ids
        val currentTag = instanceStatusCache.tag
        // A null or non-Set tag never clears the cache. With tag {1,2,3} and ids [2,4], id 4 is
        // missing, so the map is reloaded.
        if (currentTag is Set<*> && !currentTag.containsAll(ids)) {
            instanceStatusCache.clear()
        }

        val now = LocalDate.now().toMillis()
        val map = instanceStatusCache.get {
            database.getInstanceStatus(ids, now)
        }

        instanceStatusCache.tag = ids.toSet()
        return map
    }

    suspend fun loadNoteForEvent(instance: CalendarEventInstance, status: NoteStatus): Note2? {
        return calendarSync.loadNoteForEvent(instance, status)
    }

    suspend fun updateEventStatus(instance: CalendarEventInstance, done: Boolean) {
        // The cache is left untouched when the saver returns null or when no status map has been
        // loaded yet.
        val instanceStatus = calendarSync.updateEventStatus(instance, done) ?: return
        val map = instanceStatusCache.value ?: return

        instanceStatusCache.value = map + (instanceStatus.instanceId to done)

        // Adding the id to the tag stops the next status query that includes it from clearing the
        // map; a null tag stays null.
        @Suppress("UNCHECKED_CAST")
        val tag = instanceStatusCache.tag as? Set<Long>
        instanceStatusCache.tag = tag?.plus(instanceStatus.instanceId)
    }

}
