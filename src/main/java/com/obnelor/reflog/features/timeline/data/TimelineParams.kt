package com.obnelor.reflog.features.timeline.data

/**
 * What a timeline request includes besides tasks.
 */
data class TimelineParams(
    val includeNotes: Boolean = true,
    val includeDrafts: Boolean = true
)
