/*
 * Checks that tapping an event row in the calendar widget starts
 * StandaloneCalendarEventInstanceActivity, whose dialog's "Mark as done" stores the event instance
 * as done and finishes the activity. The widget is placed and configured through WidgetHost, and
 * the tap is reproduced by sending the row's fill-in intent to AppWidgetBroadcastReceiver.
 */
package com.obnelor.reflog.features.calendar.widgets

import android.content.Intent
import android.widget.TextView
import com.obnelor.reflog.core.db.repository.DbCalendarRepository
import com.obnelor.reflog.features.appwidgets.AppWidgetBroadcastReceiver
import com.obnelor.reflog.features.appwidgets.WidgetHost.fillInIntent
import com.obnelor.reflog.features.appwidgets.WidgetHost.placeWidget
import com.obnelor.reflog.features.appwidgets.WidgetHost.row
import com.obnelor.reflog.features.appwidgets.WidgetHost.rows
import com.obnelor.reflog.features.calendar.sync.DeviceCalendarStubProvider
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.obnelor.reflog.features.timeline.importEvent
import com.obnelor.reflog.features.timeline.today
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CalendarEventWidgetStartTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        DeviceCalendarStubProvider.clear()
    }

    @Test
    fun tappingAnEventRowOfTheWidgetOpensItsDialogWhoseMarkDoneStoresItDone() {
        importEvent("standup", 10)
        // the app was opened once (its trial unlocks the calendar events) before the widget was placed
        startApp()
        // placeWidget returns the widget id and its configure screen, whose done confirms the
        // setup.
        val (widgetId, configure) = placeWidget()
        configure.findViewById<TextView>(R.id.done_cta).performClick()
        val factory = rows(widgetId)
        // Finds the index of the row titled "standup". first throws if no row matches.
        val position = (0 until factory.count).first { factory.row(it).findViewById<TextView>(R.id.title)?.text == "standup" }

        // Rebuilds the broadcast that a tap on the row would send, by merging the fill-in intent
        // set on R.id.row into an intent for the receiver.
        context.sendBroadcast(Intent(context, AppWidgetBroadcastReceiver::class.java).apply { fillIn(fillInIntent(factory.getViewAt(position)!!, R.id.row), 0) })
        idle()
        // The receiver's reaction is read as the next activity started on the application.
        val started = shadowOf(context).nextStartedActivity
        assertEquals(StandaloneCalendarEventInstanceActivity::class.java.name, started.component?.className)

        // The started intent launches the activity so its dialog appears.
        val activity = Robolectric.buildActivity(StandaloneCalendarEventInstanceActivity::class.java, started).setup().get()
        waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.findText("Mark as done") }.performClick()

        // Polls the done status of instance 1 for today until one is stored.
        val statuses = waitFor {
            runBlocking { DbCalendarRepository.create().getInstanceStatus(listOf(1L), TimelineUtils.toEpochMillis(today)) }
                .takeIf { it.isNotEmpty() }
        }
        assertEquals(mapOf(1L to true), statuses)
        // closing the dialog closes the activity
        waitFor { activity.isFinishing.takeIf { it } }
    }
}
