/*
 * Holds the notes and drafts loaded for the span from startDate to endDate.
 */
package com.obnelor.reflog.features.timeline.data

import com.obnelor.reflog.features.timeline.TimelineDrafts
import com.obnelor.reflog.features.timeline.TimelineNotes
import org.threeten.bp.LocalDate

data class TimelineResponse(
        val startDate: LocalDate,
        val endDate: LocalDate,
        val notes: TimelineNotes,
        val drafts: TimelineDrafts
)
