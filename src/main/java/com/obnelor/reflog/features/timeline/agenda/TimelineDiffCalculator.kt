/*
 * Computes RecyclerView list updates between two timeline snapshots, using TimelineDiffCallback
 * for item identity and content.
 */
package com.obnelor.reflog.features.timeline.agenda

import androidx.recyclerview.widget.DiffUtil
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.features.timeline.widget.TimelineDiffCallback

class TimelineDiffCalculator: DiffCalculator {
    override fun calculateDiff(old: List<TimelineItem>, new: List<TimelineItem>): DiffUtil.DiffResult {
        // The true argument turns on move detection, so reordered rows come out as moves rather
        // than as removals and insertions.
        return DiffUtil.calculateDiff(TimelineDiffCallback(old, new), true)
    }
}
