package com.obnelor.reflog.features.timeline.agenda

import com.obnelor.reflog.features.timeline.TimelineItem

/**
 * Taps on timeline rows. onEntryClick is the checkbox (status) tap, onEntryAction a tap on the row
 * itself; selectItem and updateTaskStatus are the names the list uses for them.
 */
interface TimelineActionListener {
    fun onEntryClick(entry: TimelineItem)

    fun onEntryAction(entry: TimelineItem)

    fun selectItem(entry: TimelineItem) {
        onEntryAction(entry)
    }

    fun updateTaskStatus(entry: TimelineItem?) {
        entry?.let { onEntryClick(it) }
    }
}
