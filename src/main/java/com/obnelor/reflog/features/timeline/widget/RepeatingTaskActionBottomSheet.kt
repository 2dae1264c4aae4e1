/*
 * Opens a bottom sheet for a repeating-task row. The sheet shows the task title and offers one
 * option, which navigates to the task's details through goTo and then dismisses the sheet.
 */
package com.obnelor.reflog.features.timeline.widget

import android.content.Context
import app.router.Screen
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskDetailPath
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.obnelor.reflog.widgets.setOnClick
import com.obnelor.reflog.widgets.setText
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xiayihui.tools.R

object RepeatingTaskActionBottomSheet {

    fun showSheet(context: Context, goTo: (Screen<*>) -> Unit, item: TimelineItem.RepeatingTaskItem) {
        val sheet = BottomSheetFactory.create(context, R.layout.timeline_repeating_task_actions_bottom_sheet_layout)

        setup(sheet, goTo, item)
        sheet.show()
    }

    /**
     * Returns the same sheet it received. showSheet ignores the return value and shows the sheet
     * itself.
     */
    private fun setup(sheet: BottomSheetDialog, goTo: (Screen<*>) -> Unit, item: TimelineItem.RepeatingTaskItem): BottomSheetDialog {
        sheet.setText(R.id.title, item.title)
        sheet.setOnClick(R.id.option_details) {
            goTo(RepeatingTaskDetailPath(item.taskId))
            sheet.dismiss()
        }
        return sheet
    }
}
