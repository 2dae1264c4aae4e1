/*
 * Checks, on a tall screen, that turning notes off in the timeline's configuration removes a
 * stored note from the list. One log note for today at noon is stored before the app starts. The
 * test opens the options dialog from the bar, enters the configuration screen, clicks "Notes",
 * goes back, and waits for the timeline to be on top without the note.
 */
package com.obnelor.reflog.features.timeline

import android.view.View
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.timeline.configuration.ConfigurationFragment
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.xiayihui.tools.R
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalTime

@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class TimelineConfigurationStartTest {

    @Test
    fun configuringNotesOffInTheOptionsHidesTheNote() {
        // The note is in the database before startApp, so the first timeline load already holds
        // it.
        addNote("a note", NoteType.LOG, today, LocalTime.of(12, 0))
        val activity = startApp().get()
        // later() inside the block lets delayed screen work run on each try, and the block gives
        // null until the row text appears.
        waitFor { later(); activity.timelineList().findText("a note") }

        activity.findViewById<View>(R.id.bar_option_2).performClick()
        idle()
        // idle() first lets the options dialog show, and its config_item entry opens the
        // configuration screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.config_item).performClick()
        waitFor { activity.topFragment() as? ConfigurationFragment }
        activity.clickText("Notes")
        activity.onBackPressed()
        // Back returns to the timeline, and later() runs the delayed work so the list can reload
        // with the changed config.
        later()

        // Both must hold in the same try: the timeline fragment is on top and the note text is
        // gone.
        waitFor { (activity.topFragment() as? TimelineFragment)?.takeIf { activity.timelineList().findText("a note") == null } }
    }
}
