/*
 * Checks that ticking a task's checkbox on the timeline stores it as done and keeps its row
 * listed. A task at 9:00 today is stored before the app starts. The test clicks the row's check,
 * then reads the database until the task's status is DONE.
 */
package com.obnelor.reflog.features.timeline

import android.view.View
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.start.waitStepping
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.threeten.bp.LocalTime

@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class TimelineTickStartTest {

    @Test
    fun tickingTheTaskMarksItDoneAndItStaysWhileCompletedTasksShow() {
        val task = addNote("tick me", NoteType.TASK, today, LocalTime.of(9, 0))
        val activity = startApp().get()

        var row = waitFor { later(); activity.timelineList().findText("tick me") }
        // The found view holds the title, so the loop climbs its parents until one contains the
        // check view.
        while (row.findViewById<View>(R.id.check) == null) row = row.parent as View
        row.findViewById<View>(R.id.check).performClick()

        // The block reads the task by its id and gives null until the stored status is DONE.
        waitStepping { runBlocking { DbNoteRepository.create().loadNote(task.id) }?.takeIf { it.taskStatus == NoteStatus.DONE } }
        // later() lets the list redraw after the change before the row is looked for again.
        later()
        // completed tasks show by default
        assertNotNull(activity.timelineList().findText("tick me"))
    }
}
