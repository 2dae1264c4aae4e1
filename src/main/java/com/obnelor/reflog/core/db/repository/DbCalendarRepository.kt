package com.obnelor.reflog.core.db.repository

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.dao.CalendarDao
import com.obnelor.reflog.core.db.entity.CalendarAccountEntity
import com.obnelor.reflog.core.db.entity.CalendarEventInstanceEntity
import com.obnelor.reflog.core.db.entity.CalendarEventInstanceStatus
import com.obnelor.reflog.datetime.asNonEmptyList
import com.obnelor.reflog.datetime.limitTo
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.calendar.sync.CalendarAccount
import com.obnelor.reflog.features.calendar.sync.CalendarEventInstance
import com.obnelor.reflog.features.calendar.sync.toAccountModels
import com.obnelor.reflog.features.calendar.sync.toEventModel
import com.obnelor.reflog.features.timeline.TimelineUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class DbCalendarRepository(private val dao: CalendarDao): CalendarRepository {

    override suspend fun getAccounts(): List<CalendarAccount> = withIo {
        buildAccounts()
    }

    override suspend fun updateAccountStatus(accountId: Long, visible: Boolean) = withIo {
        // Visibility is stored as 1 or 0, not as a boolean.
        dao.updateAccountVisibility(accountId, if (visible) 1 else 0)
    }

    override suspend fun getEvents(accounts: List<CalendarAccount>,
                                   start: ZonedDateTime,
                                   end: ZonedDateTime): List<CalendarEventInstance> = withIo {
        buildEvents(accounts, start, end)
    }

    /**
     * Not suspend and not wrapped in withIo, so the DAO runs on the caller's thread. It returns an
     * empty list when no account is visible or no event falls in the range.
     */
    override fun getUpcomingEvents(start: ZonedDateTime, end: ZonedDateTime): List<CalendarEventInstance> {
        val accounts = buildAccounts().filter { it.isVisible }.asNonEmptyList() ?: return emptyList()
        val events = buildEvents(accounts, start, end).asNonEmptyList() ?: return emptyList()

        val startOfDay = TimelineUtils.toEpochMillis(LocalDate.now())
        val nextTwoHours = ZonedDateTime.now().plusHours(2)

        // Only events starting before nextTwoHours are checked for a done status. Later events are
        // always kept.
        val ids =  events.filter { it.start < nextTwoHours }.map { it.id }
        val map = queryInstanceStatuses(ids, startOfDay)
        // Leave out instances already marked as done.
        return events.filter { it.id !in map.keys || map[it.id] != true }
    }

    override suspend fun getInstanceStatus(ids: List<Long>, time: Long): Map<Long, Boolean> = withIo {
        queryInstanceStatuses(ids, time)
    }

    override suspend fun syncAccounts(accounts: List<CalendarAccountEntity>) {
        return withIo {
            dao.syncAccounts(accounts)
        }
    }

    override suspend fun syncEvents(events: List<CalendarEventInstanceEntity>) {
        return withIo {
            dao.syncEvents(events)
        }
    }

    override suspend fun deleteData() {
        return withIo {
            dao.deleteAccounts()
            dao.deleteEventInstances()
        }
    }

    override suspend fun getEventInstance(instanceId: Long): CalendarEventInstance? {
        // Loaded before withIo because getAccounts does its own withIo. The account is null when
        // the instance's calendar is hidden by the system.
        val list = getAccounts()
        return withIo {
            val instance = dao.getEventInstance(instanceId)
            instance ?: return@withIo null
            val account = list.find { it.id == instance.calendarId }
            return@withIo instance.toEventModel(account)
        }
    }

    override suspend fun updateEventStatus(instance: CalendarEventInstance, completed: Boolean): CalendarEventInstanceStatus {
        return withIo {
            val status = CalendarEventInstanceStatus(
                0,
                instance.id,
                instance.instanceId,
                instance.calendarId,
                if (completed) 1 else 0,
                instance.start.toEpochSecond(),
                ZonedDateTime.now().toEpochSecond()
            )
            dao.insertStatus(status)
            return@withIo status
        }
    }

    override suspend fun deleteEventStatuses(id: Long) {
        return withIo {
            dao.deleteInstanceStatuses(id)
        }
    }

    private fun buildAccounts(): List<CalendarAccount> {
        val accountIds = dao.getAccounts()
                .filter { it.systemVisible != 0 }
        val accountVisibleMap = dao.getAccountVisibility()
                .map { Pair(it.id, it.appVisible) }
                .toMap()
        return accountIds.toAccountModels(accountVisibleMap)
    }

    private fun buildEvents(accounts: List<CalendarAccount>,
                            start: ZonedDateTime,
                            end: ZonedDateTime): List<CalendarEventInstance> {
        val accountMap = accounts.map { Pair(it.id, it) }.toMap()
        return dao.getEventInstances(accountMap.keys.toList(), start.toEpochSecond(), end.toEpochSecond())
                .map {
                    it.toEventModel(accountMap[it.calendarId])
                }
    }

    private fun queryInstanceStatuses(ids: List<Long>, time: Long): Map<Long, Boolean> {
        // Only the ids kept by limitTo(100) are queried. Any other id gets no entry, so callers
        // treat that instance as not completed.
        val statuses = dao.getInstanceStatuses(ids.limitTo(100), time)
        // If one instance has several status rows, toMap keeps the last one returned.
        return  statuses.map { Pair(it.instanceId, it.status == 1) }.toMap()
    }

    companion object {
        fun create() = DbCalendarRepository(ReflogApp.getDatabase().calendarDao())
    }
}
