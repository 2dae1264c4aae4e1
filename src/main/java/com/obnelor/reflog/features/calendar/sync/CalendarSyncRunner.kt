package com.obnelor.reflog.features.calendar.sync

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.core.db.entity.CalendarAccountEntity
import com.obnelor.reflog.core.db.entity.CalendarEventInstanceEntity
import com.obnelor.reflog.core.db.repository.CalendarRepository
import com.obnelor.reflog.core.db.repository.DbCalendarRepository
import com.obnelor.reflog.datetime.minutesBetween
import com.obnelor.reflog.datetime.toZonedDateTime
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.datetime.zonedDateTimeOf
import com.obnelor.reflog.features.timeline.toEpochMillis
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import k.b.a.f
import k.b.a.t

/**
 * Copies calendar accounts and event instances from CalendarDataSource into eventStore.
 */
class CalendarSyncRunner {
    private val repository = CalendarDataSource(ReflogApp.getContext())
    private val eventStore: CalendarRepository = DbCalendarRepository.create()

    private suspend fun getAccounts(): List<CalendarAccountEntity> {
        return withIo {
            repository.getAccounts()
        }
    }

    private suspend fun getEvents(startTime: t, endTime: t): List<CalendarEventInstanceEntity> {
        return withIo {
            // Both bounds are scaled by 1000L as Long values, so the multiply cannot overflow Int.
            // A value of 1000 becomes 1000000.
            val start = startTime.x() * 1000L

            val end = endTime.x() * 1000L
            repository.getEvents(start, end)
        }
    }

    suspend fun sync() {
        val today = f.c0().E().toZonedDateTime()

        val accounts = getAccounts()
        eventStore.syncAccounts(accounts)

        val events = getEvents(
                today.M(7),
                today.Z(31)
        )
        eventStore.syncEvents(events)

        val epoch = today.M(8).A().toEpochMillis()
        eventStore.deleteEventStatuses(epoch)

        // Removes the key that syncIfStale reads, so it no longer finds a last-sync time there.
        UserJourneyTracker.getInstance()
                .removeKey("calendar_synced")
    }

    suspend fun syncIfStale() {
        // A missing key gives null, and null always leads to a sync.
        val lastSyncedAt = UserJourneyTracker.getInstance()
                .getLong("calendar_synced")?.zonedDateTimeOf()

        val now = t.P()
        // A recent sync makes this a no-op.
        if (lastSyncedAt != null && now.minutesBetween(lastSyncedAt) <= 5) {
            return
        }

        sync()
        // Only syncIfStale posts the reload event. Calling sync() directly posts nothing.
        ResultBus.getShared().post("reload_calendar_events", AnalyticsParams.create(true))
    }
}
