package com.obnelor.reflog.features.timeline.agenda

import androidx.recyclerview.widget.DiffUtil
import com.obnelor.reflog.features.timeline.TimelineItem

/**
 * Computes the list changes between two timeline loads.
 */
interface DiffCalculator {
    fun calculateDiff(old: List<TimelineItem>, new: List<TimelineItem>): DiffUtil.DiffResult
}
