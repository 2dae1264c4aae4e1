package com.obnelor.reflog.features.calendar.sync

import com.obnelor.reflog.core.db.entity.CalendarAccountEntity
import com.obnelor.reflog.core.db.entity.CalendarEventInstanceEntity
import com.obnelor.reflog.datetime.DateFormatter
import org.threeten.bp.Duration

/**
 * Entry points of the calendar mappings and labels for the repository and the timeline.
 */
object CalendarEventFormatter {

    fun toAccounts(accounts: List<CalendarAccountEntity>, visibility: Map<Long, Int>): List<CalendarAccount> {
        return accounts.toAccountModels(visibility)
    }

    fun toEventInstance(entity: CalendarEventInstanceEntity, account: CalendarAccount?): CalendarEventInstance {
        return entity.toEventModel(account)
    }

    /**
     * An all-day event, or one that lasts 24 hours or more.
     */
    fun isAllDay(event: CalendarEventInstance): Boolean {
        return event.allDay || Duration.between(event.start, event.end).toHours() >= 24
    }

    /**
     * The time label of an event row: empty for all-day events, else its time range.
     */
    fun formatTitle(event: CalendarEventInstance, formatter: DateFormatter): String {
        return if (isAllDay(event)) "" else event.formatDuration(formatter)
    }
}
