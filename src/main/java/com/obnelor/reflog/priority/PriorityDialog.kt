/*
 * Shows a chip picker listing every priority and reports the one the user picks. The picked
 * option's id is converted back into a Priority.
 */
package com.obnelor.reflog.priority

import android.content.Context
import com.obnelor.reflog.widgets.picker.ChipPicker
import com.xiayihui.tools.R

object PriorityDialog {
    fun show(context: Context, currentPriority: Priority?, callback: (Priority) -> Unit) {
        val title = context.getString(R.string.board_draft_set_prioirty_title)

        val items = Priority.values()
                .sortedWith(Comparator { o1, o2 -> o2.value.compareTo(o1.value) })
                .map {
                    ChipPicker.OptionItem(it.value, it.toOption(context))
                }

        ChipPicker.OptionPicker.show(context, title, items, currentPriority?.value) {
            // Each option's id is the priority value, so the id maps straight back to a Priority.
            callback(priorityFromValue(it.id))
        }
    }
}
