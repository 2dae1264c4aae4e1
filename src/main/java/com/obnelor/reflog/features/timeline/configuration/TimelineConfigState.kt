/*
 * Screen state: initialized stays false and config holds the defaults until Initialize posts the
 * loaded values.
 */
package com.obnelor.reflog.features.timeline.configuration

data class TimelineConfigState(
        val initialized: Boolean = false,
        val widgetId: Int? = null,
        val config: TimelineConfig = TimelineConfig.createDefault(),
        val widgetDateRange: Pair<Int, Int>? = null
)
