package com.obnelor.reflog.features.timeline

import androidx.recyclerview.widget.DiffUtil
import com.obnelor.reflog.features.note.Note2
import org.threeten.bp.LocalDate

/**
 * The timeline screen. In day mode the list holds the selected day only; otherwise it holds the
 * days from startDate to endDate. headers is the diff against the previous list.
 */
data class TimelineState(
    val loaded: Boolean = false,
    val dayMode: Boolean = false,
    val selectedDate: LocalDate? = null,
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null,
    val items: List<TimelineItem> = emptyList(),
    val headers: DiffUtil.DiffResult? = null,
    val notes: List<Note2> = emptyList(),
    val summary: Summary = Summary()
) {
    /**
     * count is the number of rows; anyItems tells whether the loaded days hold anything at all.
     */
    data class Summary(val count: Int = 0, val anyItems: Boolean = false)

    fun isLoaded(): Boolean = loaded

    /**
     * Day mode: one day at a time, changed by swipes and the date header.
     */
    fun isSelectionMode(): Boolean = dayMode

    fun hasAnyItems(): Boolean = summary.anyItems
}
