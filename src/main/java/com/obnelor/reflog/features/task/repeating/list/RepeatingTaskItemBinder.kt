package com.obnelor.reflog.features.task.repeating.list

import android.view.View
import android.widget.TextView
import com.obnelor.reflog.base.adapter.AdapterDelegate
import com.obnelor.reflog.base.adapter.itemDelegate
import com.obnelor.reflog.domain.task.priority.bindPriority
import com.obnelor.reflog.domain.task.priority.needsWarning
import com.obnelor.reflog.features.board.boardBadge
import com.obnelor.reflog.features.reminders.getEndTimeText
import com.obnelor.reflog.features.tags.BadgeFlexView
import com.obnelor.reflog.features.timeline.timeText
import com.obnelor.reflog.widgets.WarnStateTextView
import app.ui.util.findViewTyped
import app.ui.util.setChildText
import app.ui.util.setDrawableTintColor
import app.ui.util.show
import com.xiayihui.tools.R

object RepeatingTaskItemBinder {
    fun createDelegate(openTask: (String) -> Unit): AdapterDelegate {
        // The cast holds because this delegate is registered for RTaskListItem only.
        return itemDelegate(R.layout.repeating_task_list_item_layout, RTaskListItem::class) { view, items, index ->
            val item = items[index] as RTaskListItem
            bindItem(view, item, openTask)
        }
    }

    /**
     * Every view is set on both branches because recycled rows would otherwise keep the previous
     * task's values.
     */
    fun bindItem(view: View, task: RTaskListItem, openTask: (String) -> Unit) {
        view.setChildText(R.id.title, task.title)
        view.setChildText(R.id.repetition, task.repetition)

        view.findViewTyped<TextView>(R.id.end_time).apply {
            val text = task.endTimestamp

            // Hidden when there is no end. If the date yields no text, the field stays visible but
            // empty.
            this.show(text != null)
            this.text = if (text != null) {
                text.getEndTimeText(context)
            } else ""
        }

        view.findViewTyped<BadgeFlexView>(R.id.tags_container).apply {
            // Tags are sorted by name so their order stays stable across rebinds.
            bindTags(tags = task.tags.sortedBy { it.name })
            show(task.tags.isNotEmpty())
        }
        
        view.findViewTyped<WarnStateTextView>(R.id.priority).apply {
            bindPriority(this, task.priority)
            setWarn(needsWarning(task.priority))
        }
        view.findViewTyped<WarnStateTextView>(R.id.checklist).apply {
            // A missing checklist counts as zero, which hides the badge.
            show((task.checklist?.total ?: 0) > 0)
            text = "${task.checklist?.total ?: 0}"
            setWarn(false)
        }

        view.findViewTyped<WarnStateTextView>(R.id.time).apply {
            text = timeText(task.time)
            setWarn(false)
        }

        view.findViewById<View>(R.id.reminder).apply {
            show(task.hasReminder)
        }

        view.findViewById<View>(R.id.board_marker).apply {
            val color = task.boardList?.color
            if (color != null) {
                show(true)
                setBackgroundColor(color)
            } else {
                show(false)
            }
        }

        view.findViewById<TextView>(R.id.board_list).apply {
            val boardName = task.boardList?.name
            // Blank names hide the label, and the badge tint is applied only while the label is
            // visible.
            val showBoard = !boardName.isNullOrBlank()
            show(showBoard)
            text = boardName ?: ""

            val board = task.boardList
            if (showBoard && board != null) {
                setDrawableTintColor(boardBadge(board, context))
            }
        }

        view.setOnClickListener { openTask(task.id) }
    }
}
