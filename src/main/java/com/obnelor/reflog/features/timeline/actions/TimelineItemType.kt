package com.obnelor.reflog.features.timeline.actions

/**
 * What the FAB (and a bookmark's export sheet) creates.
 */
enum class TimelineItemType {
    TASK,
    NOTE,
    REMINDER,
    BOOKMARK,
    BOARD_LIST,
    REPEATING_TASK
}
