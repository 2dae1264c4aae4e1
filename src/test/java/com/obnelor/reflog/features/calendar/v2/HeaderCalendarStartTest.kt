/*
 * Tests the collapsing month calendar above the timeline. One test checks that its month view puts
 * dots on days with tasks. The other checks that expanding it before the timeline has picked a day
 * still shows the current month once that day arrives. Both find day cells by walking the view
 * tree recursively and poll with waitFor, because the calendar fills in asynchronously.
 */
package com.obnelor.reflog.features.calendar.v2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import android.view.ViewGroup
import android.widget.TextView
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.taskEntity
import com.obnelor.reflog.features.calendar.v2.monthly.CalendarMonthDateItemView
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.ZoneId
import com.obnelor.reflog.datetime.DateFormatter

@RunWith(RobolectricTestRunner::class)
class HeaderCalendarStartTest {

    /**
     * Depth-first search that collects every CalendarMonthDateItemView under this view, including
     * the view itself. Views that are neither a cell nor a group give nothing.
     */
    private fun View.dayCells(): List<CalendarMonthDateItemView> = when (this) {
        is CalendarMonthDateItemView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).dayCells() }
        else -> emptyList()
    }

    @Test
    fun monthlyCalendarShowsDotsOnTheDaysWithTasks() {
        val today = LocalDate.now()
        // another day of this month: today never gets a dot
        val day = if (today.dayOfMonth > 1) today.minusDays(1) else today.plusDays(1)
        // Stores one task at 9:00 on that day in the system zone.
        DbNoteRepository.create().saveNote(taskEntity("t1", day.atTime(9, 0).atZone(ZoneId.systemDefault())), null, emptyList(), null, null)

        val activity = startApp().get()
        val calendar = activity.findViewById<CollapsingCalendarV2>(R.id.calendar_v2)
        // the timeline has picked its day: the month shows above the strip
        waitFor { calendar.findViewById<TextView>(R.id.month_cta).text.takeIf { it.isNotBlank() } }
        // Waiting for a non-blank month label first means the day has been picked before the
        // toggle expands the month view.
        calendar.findViewById<View>(R.id.toggle).performClick()

        // Collects the date labels of cells whose overdue dot is visible, and keeps polling until
        // at least one appears.
        val dotted = waitFor {
            calendar.dayCells().filter { it.findViewById<View>(R.id.overdue_dot).visibility == View.VISIBLE }
                .map { it.findViewById<TextView>(R.id.date_view).text.toString() }.takeIf { it.isNotEmpty() }
        }
        // Exactly the chosen day must carry a dot.
        assert(dotted.toSet() == setOf(day.dayOfMonth.toString())) { "dots on $dotted" }
    }

    @Test
    fun monthExpandedBeforeTheTimelinePicksItsDayShowsOnceTheDayArrives() {
        // the user expands the month as soon as the timeline's view is there, before its first
        // state (with the picked day) can arrive
        var labelAtExpand: CharSequence? = null
        // Expands the calendar the moment a fragment's view is created, after noting the month
        // label at that moment.
        val expandEarly = object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                // Fragments whose view has no calendar are ignored.
                val calendar = v.findViewById<CollapsingCalendarV2>(R.id.calendar_v2) ?: return
                labelAtExpand = calendar.findViewById<TextView>(R.id.month_cta).text.toString()
                calendar.findViewById<View>(R.id.toggle).performClick()
            }
        }
        // Each activity created afterwards gets the fragment callbacks. The true flag also covers
        // nested fragments.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) {
                (activity as FragmentActivity).supportFragmentManager.registerFragmentLifecycleCallbacks(expandEarly, true)
            }
            // The remaining lifecycle callbacks are required by the interface and do nothing here.
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })

        val calendar = startApp().get().findViewById<CollapsingCalendarV2>(R.id.calendar_v2)
        // An empty label proves the expand happened before the month was known.
        assertEquals("", labelAtExpand)

        val today = LocalDate.now()
        // Waits until the expanded view has built a cell for today's day number.
        waitFor { calendar.dayCells().takeIf { cells -> cells.any { it.findViewById<TextView>(R.id.date_view).text == today.dayOfMonth.toString() } } }
        // The title must then show the current month and year as DateFormatter formats them.
        assertEquals(DateFormatter.getInstance().formatMonthYear(YearMonth.from(today)),
            calendar.findViewById<TextView>(R.id.date_title).text.toString())
    }
}
