package com.obnelor.reflog.features.timeline

import com.obnelor.reflog.base.events.TransientEvent
import org.threeten.bp.LocalDate

sealed class TimelineEvent : TransientEvent {
    data class ScrollToDate(val date: LocalDate, val animate: Boolean) : TimelineEvent()

    /**
     * The calendar goes back to its collapsed week.
     */
    object Reset : TimelineEvent()
}
