/*
 * Converts timeline requests into EventQuery parameters, turning each date into millis and
 * inverting the include flags into exclude flags.
 */
package com.obnelor.reflog.features.timeline.data

import com.obnelor.reflog.core.db.repository.EventQuery
import com.obnelor.reflog.features.timeline.toMillis

fun TimelineRequest.ParamsRequest.toSearchParams(): EventQuery.Params {
    return when (this) {
        is TimelineRequest.ParamsRequest.DateRangeRequest -> {
            // endDate is pushed one day forward so the last requested day is covered. For example,
            // days 10 to 12 are sent as day 10 to day 13.
            EventQuery.Params.DateRange(
                startDate = startDate.toMillis(),
                endDate = endDate.plusDays(1).toMillis(),
                excludeNotes = !this.params.includeNotes,
                excludeDrafts = !this.params.includeDrafts
            )
        }
        is TimelineRequest.ParamsRequest.DateRequest -> {
            EventQuery.Params.Date(
                date = date.toMillis(),
                direction = offset,
                excludeNotes = !this.params.includeNotes,
                excludeDrafts = !this.params.includeDrafts
            )
        }
        is TimelineRequest.ParamsRequest.DateOffsetRequest -> {
            EventQuery.Params.DateOffset(
                date = date.toMillis(),
                direction = offset,
                excludeNotes = !this.params.includeNotes,
                excludeDrafts = !this.params.includeDrafts
            )
        }
    }

}

/**
 * Checks only the notes list, so a response counts as empty whenever it has no notes.
 */
internal fun TimelineResponse.isEmpty(): Boolean {
    return this.notes.notes.isEmpty()
}
