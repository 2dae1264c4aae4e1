/*
 * Checks that choosing unplanned notes in the widget's mode selector changes what the list shows.
 * A note without a time and a task at nine are saved, the widget is placed and confirmed, and the
 * header's mode label starts TimelineWidgetModeSelectorActivity, whose dialog takes the choice.
 * Afterwards the factory lists only the note, with the default reminders dropped by titles.
 */
package com.obnelor.reflog.features.appwidgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.appwidgets.configure.TimelineWidgetConfigureActivity
import com.obnelor.reflog.features.appwidgets.configure.TimelineWidgetModeSelectorActivity
import com.obnelor.reflog.features.board.BoardItem
import com.obnelor.reflog.features.note.Note
import com.obnelor.reflog.features.note.NoteSource
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.settings.themes.AppTheme
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.trial.TrialPreferences
import com.obnelor.reflog.features.appwidgets.WidgetHost.fillInIntent
import com.obnelor.reflog.features.appwidgets.WidgetHost.placeWidget
import com.obnelor.reflog.features.appwidgets.WidgetHost.row
import com.obnelor.reflog.features.appwidgets.WidgetHost.rows
import com.obnelor.reflog.features.appwidgets.WidgetHost.save
import com.obnelor.reflog.features.appwidgets.WidgetHost.titles
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

@RunWith(RobolectricTestRunner::class)
class WidgetModeSelectorStartTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun switchingToUnplannedNotesThroughTheModeSelectorShowsTheNotes() {
        save("idea", NoteType.LOG, null)
        // The task is there to be left out once the mode changes.
        save("task at nine", NoteType.TASK, LocalTime.of(9, 0))
        val (widgetId, activity) = placeWidget()
        // Confirms the default configuration before the mode is changed from the header.
        activity.findViewById<TextView>(R.id.done_cta).performClick()

        // The header's mode label opens the selector.
        shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById<TextView>(R.id.mode_selector).performClick()
        // The selector is built from the intent that the label click queued.
        Robolectric.buildActivity(TimelineWidgetModeSelectorActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // The item's position is the mode's id, so this selects UNPLANNED_NOTES.
        picker.listView.performItemClick(null, WidgetMode.UNPLANNED_NOTES.id, 0)
        // Lets the saved mode and the widget update finish before rows binds a new factory.
        idle()

        // Only the note remains; the task at nine is not listed in this mode.
        assertEquals(listOf("idea"), rows(widgetId).titles())
    }
}
