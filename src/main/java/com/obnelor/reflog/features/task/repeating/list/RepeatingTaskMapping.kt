/*
 * Converts a stored repeating task into the list row model, resolving its board id through
 * boardMap and reducing its reminders to a single flag.
 */
package com.obnelor.reflog.features.task.repeating.list

import android.content.Context
import com.obnelor.reflog.features.board.Board
import com.obnelor.reflog.features.reminders.getDisplayText
import com.obnelor.reflog.features.task.repeating.RepeatingTask2

/**
 * A missing board id, or one absent from boardMap, yields a null boardList, which hides the board
 * marker and label in the row.
 */
fun RepeatingTask2.toListItem(context: Context, boardMap: Map<String, Board>): RTaskListItem {
    return RTaskListItem(
            id = taskId,
            title = title,
            priority = priority,
            repetition = this.metadata.getDisplayText(context, this.repeatMode),
            time = secondsOfDay,
            boardList = boardList?.let { boardMap[it] },
            checklist = this.checklist,
            tags = tags,
            hasReminder = reminders.isNotEmpty(),
            endTimestamp = endTimestamp
    )
}
