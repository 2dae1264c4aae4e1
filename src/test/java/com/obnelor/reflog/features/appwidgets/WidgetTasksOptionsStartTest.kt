/*
 * Sets the widget to unplanned tasks and switches completed tasks off in its options, then expects
 * only the open task listed. Two tasks are saved, one marked DONE, before the widget is placed;
 * the mode dialog, the options screen and the back press all happen before done_cta is clicked, so
 * the confirmed settings include both changes.
 */
package com.obnelor.reflog.features.appwidgets

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.appwidgets.WidgetHost.placeWidget
import com.obnelor.reflog.features.appwidgets.WidgetHost.rows
import com.obnelor.reflog.features.appwidgets.WidgetHost.save
import com.obnelor.reflog.features.appwidgets.WidgetHost.titles
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Its own class: the settings singleton keeps the first test's preferences within a JVM. */
@RunWith(RobolectricTestRunner::class)
class WidgetTasksOptionsStartTest {

    @Test
    fun turningCompletedTasksOffInTheTasksOptionsLeavesThemOutOfTheWidget() {
        save("open task", NoteType.TASK, null)
        // save's result is passed to updateTaskStatus to mark that task DONE.
        runBlocking { DbNoteRepository.create().updateTaskStatus(save("done task", NoteType.TASK, null), NoteStatus.DONE) }
        val (widgetId, activity) = placeWidget()
        activity.findViewById<View>(R.id.widget_mode_value).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, WidgetMode.UNPLANNED_TASKS.id, 0)
        activity.findViewById<View>(R.id.options).performClick()
        // The switch is only there once the options screen shows, hence the wait.
        waitFor { activity.findViewById<View>(R.id.show_completed_tasks) }.performClick()
        // Back returns to the configuration screen, where done_cta is then clicked.
        activity.onBackPressed()
        idle()
        activity.findViewById<TextView>(R.id.done_cta).performClick()

        assertEquals(listOf("open task"), rows(widgetId).titles())
    }
}
