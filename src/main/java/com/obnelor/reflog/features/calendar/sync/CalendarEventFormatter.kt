/*
 * Maps calendar database rows into account and event models, and formats event instances for
 * display. Account visibility comes from a separate map keyed by id. Event times become zoned
 * date-times.
 */
package com.obnelor.reflog.features.calendar.sync

import android.content.Context
import com.obnelor.reflog.core.db.entity.CalendarAccountEntity
import com.obnelor.reflog.core.db.entity.CalendarEventInstanceEntity
import com.obnelor.reflog.core.db.entity.isFree
import com.obnelor.reflog.core.db.entity.isPrivate
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.replaceFirstMatch
import com.obnelor.reflog.datetime.zonedDateTimeOf
import com.xiayihui.tools.R

/**
 * A non-blank title is returned as is. A blank title on a private event becomes the generic busy
 * string, and any other blank title stays blank.
 */
fun CalendarEventInstance.getTitle(context: Context): String {
    return when {
        title.isNotBlank() -> title
        isPrivate -> context.getString(R.string.generic_busy)
        else -> title
    }
}

fun CalendarEventInstance.formatDuration(formatter: DateFormatter): String {
    // When start and end fall on different days, the end also gets a short month date, giving "start –
    // date, end". Otherwise only the two times are shown.
    return if (end.toLocalDate() != start.toLocalDate()) {
        "${formatter.formatTime(start)} – ${formatter.formatShortMonthDate(end)}, ${formatter.formatTime(end)}"
    } else {
        "${formatter.formatTime(start)} – ${formatter.formatTime(end)}"
    }
}

/**
 * This checks the raw title, not getTitle, so a private event shown with the busy label still
 * reports no actions.
 */
fun CalendarEventInstance.supportsActions(): Boolean {
    return title.isNotBlank()
}

/**
 * Any visibility other than 0 counts as visible, and only a systemVisible of exactly 1 marks the
 * account as a system one.
 */
fun CalendarAccountEntity.toAccountModel(visibility: Int): CalendarAccount {
    return CalendarAccount(
            id = id,
            name = name,
            displayName = displayName,
            owner = owner,
            color = color,
            isSystem = systemVisible == 1,
            isVisible = visibility != 0
    )
}

/**
 * An account missing from the map gets -1, and toAccountModel treats that as visible because it is
 * not 0.
 */
fun List<CalendarAccountEntity>.toAccountModels(visibility: Map<Long, Int>): List<CalendarAccount> {
    return this.map {
        it.toAccountModel(visibility[it.id] ?: -1)
    }
}

/**
 * With no account, the name becomes an empty string while the display name stays null.
 */
fun CalendarEventInstanceEntity.toEventModel(account: CalendarAccount?): CalendarEventInstance {
    return CalendarEventInstance(
            id = id,
            eventId = eventId,
            calendarId = calendarId,
            accountName = account?.name ?: "",
            accountDisplayName = account?.displayName,
            title = title,
            description = description,
            start = zonedDateTimeOf(startTime),
            end = zonedDateTimeOf(endTime),
            allDayDate = actualStartTime,
            color = color,
            isPrivate = isPrivate(),
            isFree = isFree()
    )
}

/**
 * Entries are matched by id, so an account whose other fields changed still lines up with its old
 * entry.
 */
fun List<CalendarAccount>.updateAccount(account: CalendarAccount): List<CalendarAccount> {
    return this.replaceFirstMatch(account) {
        it.id == account.id
    }
}
