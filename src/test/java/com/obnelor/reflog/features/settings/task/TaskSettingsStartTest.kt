/*
 * Runs the app under Robolectric to check the task default settings end to end. The first test
 * picks "current time" in the default-time dialog opened from the settings deep link. It then
 * checks both the row label on screen and the value stored under the "timeline" key. The second
 * test writes a default time and a 15-minutes-before reminder into shared preferences before
 * starting the app. It then saves a task created from the FAB and checks that the reminder lands
 * 15 minutes before the task's timestamp.
 */
package com.obnelor.reflog.features.settings.task

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.note.NoteFragment
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.reminders.relative.RelativeTime
import com.obnelor.reflog.features.reminders.relative.serializeReminder
import com.obnelor.reflog.features.settings.clickInLatestDialog
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TaskSettingsStartTest {

    @Test
    fun theDefaultTimeChosenIsShownAndStored() {
        val activity = startApp("taskito://settings/task").get()
        activity.clickText(activity.getString(R.string.h1_default_time))
        val currentTime = activity.getString(R.string.task_default_time_option_current_time)
        clickInLatestDialog(currentTime)

        // Waiting for the chosen label to appear on the settings screen means the dialog has
        // closed before the stored value is read.
        waitFor { activity.window.decorView.findText(currentTime) }
        assertEquals(TaskDefaultTimeOption.CURRENT_TIME, SharedPreferencesSettings.getInstance().getTaskDefaultTime("timeline"))
    }

    @Test
    fun aTaskFromTheFabTakesTheDefaultTimeAndReminder() {
        // Both defaults are written before startApp, so the editor opened below starts with them.
        SharedPreferencesSettings.getInstance().setTaskDefaultTime("timeline", TaskDefaultTimeOption.CURRENT_TIME)
        SharedPreferencesSettings.getInstance().setTaskDefaultReminder(RelativeReminder(RelativeTime.BEFORE, 15).serializeReminder())
        val activity = startApp().get()
        activity.findViewById<View>(R.id.fab).performClick()
        activity.clickText("Task")
        // waitFor yields the editor once it is the top fragment; the title is what lets the saved
        // note be found again later.
        waitFor { activity.topFragment() as? NoteFragment }.requireView().findViewById<EditText>(R.id.title).setText("Call mum")
        activity.clickText(activity.getString(R.string.note_save_cta))

        // Stored once the editor closes.
        waitFor { activity.topFragment()?.takeIf { it !is NoteFragment } }
        val notes = DbNoteRepository.create()
        // single fails if there is no note titled "Call mum" or more than one.
        val note = notes.getAllNoteIds().mapNotNull { notes.loadNoteById(it) }.single { it.title == "Call mum" }
        // For a task stamped 10:30, the reminder must be at the instant for 10:15.
        assertEquals(note.timestamp!!.dateTime.minusMinutes(15).toInstant(), note.reminders.single().timestamp.toInstant())
    }
}
