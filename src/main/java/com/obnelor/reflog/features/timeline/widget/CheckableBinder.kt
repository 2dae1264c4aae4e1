package com.obnelor.reflog.features.timeline.widget

import android.view.View
import com.obnelor.reflog.features.timeline.CheckableItem
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.sound.SoundPoolManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Links the checkbox in itemView to the bound entry and reports taps on it.
 */
class CheckableBinder(itemView: View, private val onTaskStatusUpdate: (TimelineItem) -> Unit) {

    private var entry: TimelineItem? = null

    private fun updateTaskStatus() {

        // A sound plays only when a currently unchecked entry is tapped, so unchecking is silent.
        // Items that are neither TaskItem nor ItemGroup play nothing.
        entry?.takeIf { it is CheckableItem && !it.isChecked() }?.let { item ->
            when (item) {
                is TimelineItem.TaskItem ->
                    SoundPoolManager.soundManager.playTaskSound()

                is TimelineItem.ItemGroup ->
                    SoundPoolManager.soundManager.playChecklistSound()

                else -> { }
            }
        }

        // notify the status update after a short delay on the main thread
        val tapped = entry
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            // entry is captured at tap time, so a rebind within 100 ms still reports the
            // tapped item.
            tapped?.let {
                onTaskStatusUpdate(it)
            }
        }
    }

    private val checkable = TaskItemViewHolder(itemView, false) {
        updateTaskStatus()
    }

    fun bind(entry: TimelineItem) {
        // Cleared first so that a non-checkable item leaves no stale entry behind for later taps.
        this.entry = null
        if (entry !is CheckableItem) return

        this.entry = entry
        checkable.setCompleted(entry.isChecked())
    }
}
