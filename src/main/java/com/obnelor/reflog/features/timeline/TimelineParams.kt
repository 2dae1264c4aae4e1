package com.obnelor.reflog.features.timeline

/**
 * Holds flags that shape timeline output, all off by default.
 */
data class TimelineParams(
        val addTodayItem: Boolean = false,
        val addTaskToday: Boolean = false,
        val addEmptyState: Boolean = false,
        val shortDate: Boolean = false,
        val metadataString: Boolean = false
)
