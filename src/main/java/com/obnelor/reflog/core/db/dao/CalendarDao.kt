package com.obnelor.reflog.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.obnelor.reflog.core.db.entity.CalendarAccountEntity
import com.obnelor.reflog.core.db.entity.CalendarAccountVisibility
import com.obnelor.reflog.core.db.entity.CalendarEventInstanceEntity
import com.obnelor.reflog.core.db.entity.CalendarEventInstanceStatus

/**
 * The copy of the device calendars: accounts, event instances, the app's visibility of each
 * account and the done state of instances. Instance times are epoch seconds.
 */
@Dao
abstract class CalendarDao {

    @Query("SELECT * FROM calendar_accounts")
    abstract fun getAccounts(): List<CalendarAccountEntity>

    @Query("SELECT * FROM calendar_account_visibility")
    abstract fun getAccountVisibility(): List<CalendarAccountVisibility>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertVisibility(visibility: CalendarAccountVisibility)

    open fun updateAccountVisibility(accountId: Long, visible: Int) {
        insertVisibility(CalendarAccountVisibility(accountId, visible))
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertAccounts(accounts: List<CalendarAccountEntity>)

    @Query("DELETE FROM calendar_accounts")
    abstract fun deleteAccounts()

    /**
     * Replaces the stored accounts with the given ones; the app's visibility choices stay.
     */
    @Transaction
    open fun syncAccounts(accounts: List<CalendarAccountEntity>) {
        deleteAccounts()
        insertAccounts(accounts)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertEventInstances(events: List<CalendarEventInstanceEntity>)

    @Query("DELETE FROM calendar_event_instances")
    abstract fun deleteEventInstances()

    @Transaction
    open fun syncEvents(events: List<CalendarEventInstanceEntity>) {
        deleteEventInstances()
        insertEventInstances(events)
    }

    /**
     * Instances of the given calendars that overlap start..end.
     */
    @Query("SELECT * FROM calendar_event_instances WHERE calendar_id IN (:calendarIds) " +
            "AND start_time < :end AND end_time > :start ORDER BY start_time")
    abstract fun getEventInstances(calendarIds: List<Long>, start: Long, end: Long): List<CalendarEventInstanceEntity>

    @Query("SELECT * FROM calendar_event_instances WHERE id = :id")
    abstract fun getEventInstance(id: Long): CalendarEventInstanceEntity?

    @Insert
    abstract fun insertStatus(status: CalendarEventInstanceStatus)

    /**
     * Statuses of the given instances whose instance starts at or after timeMillis.
     */
    @Query("SELECT * FROM calendar_event_status WHERE instance_id IN (:instanceIds) " +
            "AND start_time * 1000 >= :timeMillis ORDER BY created_at")
    abstract fun getInstanceStatuses(instanceIds: List<Long>, timeMillis: Long): List<CalendarEventInstanceStatus>

    /**
     * Drops statuses of instances that started before timeMillis.
     */
    @Query("DELETE FROM calendar_event_status WHERE start_time * 1000 < :timeMillis")
    abstract fun deleteInstanceStatuses(timeMillis: Long)
}
