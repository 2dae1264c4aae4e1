/*
 * Checks that an imported calendar event shown on the timeline opens a dialog when tapped, and
 * that its "Mark as done" stores the instance as done and removes it from the timeline. The Config
 * qualifier gives the test a screen 1600dp tall, and the stub calendar provider is cleared after
 * the test.
 */
package com.obnelor.reflog.features.calendar.widgets

import android.view.View
import com.obnelor.reflog.core.db.repository.DbCalendarRepository
import com.obnelor.reflog.features.calendar.sync.DeviceCalendarStubProvider
import com.obnelor.reflog.features.timeline.importEvent
import com.obnelor.reflog.features.timeline.later
import com.obnelor.reflog.features.timeline.timelineList
import com.obnelor.reflog.features.timeline.today
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.visibleTexts
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.features.timeline.TimelineUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.format.TextStyle
import java.util.Locale

@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class CalendarEventStartTest {

    @After
    fun tearDown() {
        DeviceCalendarStubProvider.clear()
    }

    @Test
    fun tappingAnImportedEventOnTheTimelineOpensItsDialogAndMarkDoneStoresItDone() {
        importEvent("standup", 10)
        val activity = startApp().get()

        // later() runs on every poll before the timeline list is searched for the event's title.
        var row = waitFor { later(); activity.timelineList().findText("standup") }
        // The text view itself may not be clickable, so this climbs parent views until it reaches
        // the one with a click listener.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()

        waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.findText("Mark as done") }.performClick()

        val statuses = waitFor {
            // Reads the done status of instance 1 for today and polls until a status has been
            // stored.
            runBlocking { DbCalendarRepository.create().getInstanceStatus(listOf(1L), TimelineUtils.toEpochMillis(today)) }
                .takeIf { it.isNotEmpty() }
        }
        assertEquals(mapOf(1L to true), statuses)
        // a done event leaves the timeline
        val todayHeader = today.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault())
        // Waits until the header is still shown but the event is not.
        waitFor { later(); activity.timelineList().visibleTexts().takeIf { todayHeader in it && "standup" !in it } }
    }
}
