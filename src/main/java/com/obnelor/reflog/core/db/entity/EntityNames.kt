/*
 * Lower-case string names, one for each kind of entity, kept in one place so callers share a
 * single spelling.
 */
package com.obnelor.reflog.core.db.entity

object EntityNames {
    const val NOTE = "note"
    const val TAG = "tag"
    const val BOOKMARK = "bookmark"
    const val CHECKLIST = "checklist"
    const val CHECKLIST_ITEM = "checklist_item"
    const val REPEATING_TASK = "repeating_task"
    const val REMINDER = "reminder"
    const val BOARD_LIST = "board_list"
}
