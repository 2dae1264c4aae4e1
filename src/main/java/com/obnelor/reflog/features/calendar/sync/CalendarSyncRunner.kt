/*
 * Copies calendar accounts and a window of event instances from CalendarDataSource into the local
 * CalendarRepository, then prunes old event statuses. sync does the work and records a timestamp
 * flag. syncIfStale reads that flag to skip runs within five minutes of the last one. Only
 * syncIfStale posts the reload signal after syncing.
 */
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
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class CalendarSyncRunner {
    private val repository = CalendarDataSource(ReflogApp.getContext())
    private val eventStore: CalendarRepository = DbCalendarRepository.create()

    private suspend fun getAccounts(): List<CalendarAccountEntity> {
        return withIo {
            repository.getAccounts()
        }
    }

    /**
     * Both bounds are passed to the source as epoch milliseconds built from whole seconds, so any
     * sub-second part is dropped.
     */
    private suspend fun getEvents(startTime: ZonedDateTime, endTime: ZonedDateTime): List<CalendarEventInstanceEntity> {
        return withIo {
            val start = startTime.toEpochSecond() * 1000L

            val end = endTime.toEpochSecond() * 1000L
            repository.getEvents(start, end)
        }
    }

    suspend fun sync() {
        // The window is anchored at local midnight. If today starts at day D, events from D-7 to
        // D+31 are fetched.
        val today = LocalDate.now().atStartOfDay().toZonedDateTime()

        val accounts = getAccounts()
        eventStore.syncAccounts(accounts)

        val events = getEvents(
                today.minusDays(7),
                today.plusDays(31)
        )
        eventStore.syncEvents(events)

        // The prune cutoff is D-8, one day before the fetched window starts, given as the epoch
        // millis of that date.
        val epoch = today.minusDays(8).toLocalDate().toEpochMillis()
        eventStore.deleteEventStatuses(epoch)

        // Records the sync time under the key that syncIfStale reads.
        UserJourneyTracker.getInstance()
                .putFlag("calendar_synced")
    }

    suspend fun syncIfStale() {
        // A missing flag leaves lastSyncedAt null, which forces a sync.
        val lastSyncedAt = UserJourneyTracker.getInstance()
                .getLong("calendar_synced")?.zonedDateTimeOf()

        val now = ZonedDateTime.now()
        // A recent sync makes this a no-op.
        if (lastSyncedAt != null && now.minutesBetween(lastSyncedAt) <= 5) {
            return
        }

        sync()
        // This is posted only when a sync ran here; calling sync directly posts nothing.
        ResultBus.getShared().post("reload_calendar_events", AnalyticsParams.create(true))
    }
}
