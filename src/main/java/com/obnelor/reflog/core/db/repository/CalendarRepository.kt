/*
 * Declares the calendar store that keeps the device's accounts and event instances and the
 * completed flag of each instance. Syncs replace accounts and events from entity lists, reads
 * return accounts and event instances for a time window, and updateEventStatus and
 * getInstanceStatus set and read the done state per instance id.
 */
package com.obnelor.reflog.core.db.repository

import com.obnelor.reflog.core.db.entity.CalendarAccountEntity
import com.obnelor.reflog.core.db.entity.CalendarEventInstanceEntity
import com.obnelor.reflog.core.db.entity.CalendarEventInstanceStatus
import com.obnelor.reflog.features.calendar.sync.CalendarAccount
import com.obnelor.reflog.features.calendar.sync.CalendarEventInstance
import org.threeten.bp.ZonedDateTime

/**
 * The app's copy of the device calendars and the done state of their event instances.
 * DbCalendarRepository.create() gives the one in use.
 */
interface CalendarRepository {

    suspend fun getAccounts(): List<CalendarAccount>

    suspend fun updateAccountStatus(accountId: Long, visible: Boolean)

    suspend fun getEvents(accounts: List<CalendarAccount>, start: ZonedDateTime, end: ZonedDateTime): List<CalendarEventInstance>

    /**
     * This is the only call here that does not suspend, so it runs on whatever thread calls it.
     */
    fun getUpcomingEvents(start: ZonedDateTime, end: ZonedDateTime): List<CalendarEventInstance>

    suspend fun getInstanceStatus(ids: List<Long>, time: Long): Map<Long, Boolean>

    suspend fun syncAccounts(accounts: List<CalendarAccountEntity>)

    suspend fun syncEvents(events: List<CalendarEventInstanceEntity>)

    suspend fun deleteData()

    suspend fun getEventInstance(instanceId: Long): CalendarEventInstance?

    suspend fun updateEventStatus(instance: CalendarEventInstance, completed: Boolean): CalendarEventInstanceStatus

    suspend fun deleteEventStatuses(id: Long)
}
