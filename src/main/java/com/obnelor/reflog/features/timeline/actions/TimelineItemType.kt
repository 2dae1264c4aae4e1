package com.obnelor.reflog.features.timeline.actions

import com.obnelor.reflog.widgets.ActionItem
import com.xiayihui.tools.R

/**
 * What the FAB (and a bookmark's export sheet) creates. The summary is the key that
 * timelineActionMode reads back when a FAB item is tapped.
 */
enum class TimelineItemType(private val titleRes: Int, private val iconRes: Int, private val key: String) : ActionItem {
    TASK(R.string.fab_task, R.drawable.ic_checkbox_circle_theme_24dp, "Task"),
    NOTE(R.string.fab_note, R.drawable.ic_menu_note_outline_theme_24dp, "Note"),
    REMINDER(R.string.fab_reminder, R.drawable.ic_bell_outline_black_24dp, "Reminder"),
    BOOKMARK(R.string.fab_bookmark, R.drawable.ic_menu_bookmark_border_theme_24dp, "Bookmark"),
    BOARD_LIST(R.string.fab_board_list, R.drawable.ic_note_outline_black_24dp, "BoardList"),
    REPEATING_TASK(R.string.fab_repeating_task, R.drawable.ic_menu_repeat_theme_24dp, "RTask");

    override fun getTitle(): Int = titleRes

    override fun getIcon(): Int = iconRes

    override fun getSummary(): String = key
}
