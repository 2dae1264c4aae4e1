/*
 * Shows an information bottom sheet about repeating tasks, with five string resources turned into
 * plain strings under a shared heading. After the sheet is shown, it records a user journey flag.
 */
package com.obnelor.reflog.features.task.repeating.info

import android.content.Context
import app.ui.util.resourceText
import app.ui.util.textToString
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.widgets.bottomsheet.InfoBottomSheet
import com.xiayihui.tools.R

class RepeatingTaskInfo(private val context: Context) {

    private val bottomSheet = InfoBottomSheet(context, false) {}

    fun show() {
        val bullets = listOf(
                resourceText(R.string.repeating_task_info_1),
                resourceText(R.string.repeating_task_info_2),
                resourceText(R.string.repeating_task_info_3),
                resourceText(R.string.repeating_task_info_4),
                resourceText(R.string.repeating_task_info_5)
        )

        bottomSheet.show(context.getString(R.string.generic_how_it_works),
                bullets.map { textToString(it, context) },
                null)
        // The flag is written on every call to show, not only the first one.
        UserJourneyTracker.instance.putFlag("recurring_task_info_seen")
    }
}
