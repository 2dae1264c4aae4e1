/*
 * Checks that choosing "Task" from the floating action button's menu opens the note editor as a
 * task for today. The route held by the editor is read back, and its schedule type and date are
 * compared.
 */
package com.obnelor.reflog.features.timeline

import android.view.View
import com.obnelor.reflog.features.note.NoteFragment
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals

@RunWith(RobolectricTestRunner::class)
class TimelineFabStartTest {

    @Test
    fun theFabsTaskOpensTheEditorWithTodaysDate() {
        val activity = startApp().get()

        activity.findViewById<View>(R.id.fab).performClick()
        activity.clickText("Task")
        // later() lets the delayed navigation run, and the editor is taken once it is the top
        // fragment.
        later()

        val editor = waitFor { activity.topFragment() as? NoteFragment }
        val route = editor.getScreen() as NoteRoute
        assertEquals(NoteType.TASK, route.schedule?.type)
        // The date must be today's, the same date the test's own today gives.
        assertEquals(today, route.schedule?.date)
    }
}
