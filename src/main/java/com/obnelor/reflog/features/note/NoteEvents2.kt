package com.obnelor.reflog.features.note

import com.obnelor.reflog.base.events.TransientEvent
import org.threeten.bp.LocalTime

/**
 * A time proposed for the note (one that does not clash with the day's other items).
 */
sealed class SuggestionEvent : TransientEvent {
    data class ShowTooltip(val time: LocalTime) : SuggestionEvent()
}
