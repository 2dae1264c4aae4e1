/*
 * Checks that a right-to-left swipe across the timeline in day mode switches the list from today's
 * items to tomorrow's. One task at 9:00 is stored for today and one for tomorrow, and day mode is
 * turned on in the settings before the app starts. The swipe is then sent as raw touch events to
 * the list.
 */
package com.obnelor.reflog.features.timeline

import android.os.SystemClock
import android.view.MotionEvent
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.threeten.bp.LocalTime

@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class TimelineSwipeStartTest {

    @Test
    fun swipingToTomorrowInDayModeShowsTomorrowsItems() {
        addNote("today's task", NoteType.TASK, today, LocalTime.of(9, 0))
        addNote("tomorrow's task", NoteType.TASK, today.plusDays(1), LocalTime.of(9, 0))
        // This is set before startApp so the timeline opens in day mode.
        SharedPreferencesSettings(RuntimeEnvironment.getApplication()).setTlDayMore(true)
        val activity = startApp().get()
        val list = activity.timelineList()
        waitFor { later(); list.findText("today's task") }

        val start = SystemClock.uptimeMillis()
        // Each event shares the down time start and sits 20 pixels above the list's bottom. Over
        // 80 ms, x falls from 300 to 200 to 50.
        fun touch(action: Int, at: Long, x: Float) = MotionEvent.obtain(start, start + at, action, x, list.height - 20f, 0).also { list.dispatchTouchEvent(it) }
        touch(MotionEvent.ACTION_DOWN, 0, 300f)
        touch(MotionEvent.ACTION_MOVE, 40, 200f)
        touch(MotionEvent.ACTION_UP, 80, 50f)
        later()

        waitFor { later(); list.findText("tomorrow's task") }
        // Once tomorrow's task shows, today's must be gone, so the list changed day rather than
        // scrolling.
        assertNull(list.findText("today's task"))
    }
}
