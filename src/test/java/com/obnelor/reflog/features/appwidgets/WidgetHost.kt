/*
 * Helpers shared by the widget tests that act as a launcher would for the agenda widget. save
 * writes notes through the repository, placeWidget creates the widget and opens its configuration
 * screen, and rows binds TimelineRemoteViewsService's factory for a widget id so row, titles and
 * fillInIntent can read the list the launcher would show. Tests call placeWidget, confirm the
 * screen, then read rows.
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

/** The agenda widget as the launcher drives it: placed, configured, listed by its service, tapped. */
object WidgetHost {
    /**
     * A getter, so each use takes the application of the test that is running rather than one kept
     * from an earlier test.
     */
    private val context get() = RuntimeEnvironment.getApplication()


    /**
     * Titles of the two default daily reminders, which titles leaves out of its result.
     */
    val startReminders get() = setOf(context.getString(R.string.daily_reminder_default_title),
        context.getString(R.string.daily_reminder_default_night_title))

    /**
     * Creates a pending, unprioritized user note with an empty id; a time puts its timestamp on
     * today at that time, null leaves it without one. Returns createNote's result, which
     * WidgetTasksOptionsStartTest passes on to updateTaskStatus.
     */
    fun save(title: String, type: NoteType, time: LocalTime?) = runBlocking {
        DbNoteRepository.create().createNote(Note(id = "", title = title, description = "",
            timestamp = time?.let { BoardItem.forDate(LocalDate.now(), it) }, type = type, taskStatus = NoteStatus.PENDING,
            priority = Priority.UNPRIORITZED, generatedBy = NoteSource.USER, deleted = false), emptySet())
    }

    /** Places the widget; the launcher then runs its configuration screen. */
    fun placeWidget(): Pair<Int, Activity> {
        // The shadow manager creates the widget instance with this provider and layout; the
        // returned id names it in every later call.
        val widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(LogsWidgetProvider::class.java, R.layout.appwidget_base_layout)
        // The same action and extra a launcher uses to start a widget's configuration screen.
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context, TimelineWidgetConfigureActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        val activity = Robolectric.buildActivity(TimelineWidgetConfigureActivity::class.java, intent).setup().get()
        // Lets posted work finish before the test touches the screen.
        idle()
        return widgetId to activity
    }

    /** The list's factory, bound through the service the widget's list names. */
    fun rows(widgetId: Int): android.widget.RemoteViewsService.RemoteViewsFactory {
        // The widget id is passed as an extra on the intent given to onGetViewFactory.
        val intent = Intent(context, TimelineRemoteViewsService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        return Robolectric.setupService(TimelineRemoteViewsService::class.java).onGetViewFactory(intent).apply {
            // onCreate then onDataSetChanged, in that order as a host would, so count and
            // getViewAt have data.
            onCreate()
            onDataSetChanged()
        }
    }

    /**
     * Inflates one row into a throwaway FrameLayout parent so its views can be found; the !! fails
     * if the factory returns no view at that position.
     */
    fun android.widget.RemoteViewsService.RemoteViewsFactory.row(position: Int) = getViewAt(position)!!.apply(context, FrameLayout(context))

    /**
     * Rows without a title view are skipped, and so are the reminder rows, so tests compare only
     * the notes they saved.
     */
    fun android.widget.RemoteViewsService.RemoteViewsFactory.titles(): List<String> =
        (0 until count).mapNotNull { row(it).findViewById<TextView>(R.id.title)?.text?.toString() }.filter { it !in startReminders }

    /** The fill-in intent that a row sets on one of its views (what the launcher merges into the list's template). */
    fun fillInIntent(views: RemoteViews, viewId: Int): Intent {
        // Reads the private list of actions recorded on the RemoteViews through reflection.
        val actions = RemoteViews::class.java.getDeclaredField("mActions").apply { isAccessible = true }.get(views) as List<*>
        // Takes the first click-response action whose view id matches; mViewId is searched up the
        // class chain since it may be declared on a superclass, and first throws if no action
        // matches.
        val action = actions.first { a ->
            a!!.javaClass.simpleName == "SetOnClickResponse" &&
                generateSequence(a.javaClass as Class<*>?) { it.superclass }.mapNotNull { c -> c.declaredFields.firstOrNull { it.name == "mViewId" } }
                    .first().apply { isAccessible = true }.getInt(a) == viewId
        }!!
        // The action's response holds the fill-in intent, read the same way.
        val response = action.javaClass.getDeclaredField("mResponse").apply { isAccessible = true }.get(action)
        return response.javaClass.getDeclaredField("mFillIntent").apply { isAccessible = true }.get(response) as Intent
    }
}
