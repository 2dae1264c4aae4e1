package com.obnelor.reflog.features.timeline.actions

/**
 * Maps a FAB action key to the timeline item type it creates.
 */
fun String.timelineActionMode(): TimelineItemType? {
    // Keys must match exactly, case included; any other key yields null, which the caller ignores.
    return when (this) {
        "Task" -> TimelineItemType.TASK
        "Reminder" -> TimelineItemType.REMINDER
        "Note" -> TimelineItemType.NOTE
        "Bookmark" -> TimelineItemType.BOOKMARK
        "BoardList" -> TimelineItemType.BOARD_LIST
        "RTask" -> TimelineItemType.REPEATING_TASK
        else -> null
    }
}
