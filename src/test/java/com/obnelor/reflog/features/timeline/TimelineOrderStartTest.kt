/*
 * Checks that today's section of the timeline lists items in this order: a task at 9:00, a log
 * note at noon, a daily reminder at 18:00 and a calendar event at 20:00. All four are stored
 * before the app starts. The test then collects the visible texts and keeps the span between
 * today's and tomorrow's weekday headers.
 */
package com.obnelor.reflog.features.timeline

import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.start.visibleTexts
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.junit.Assert.assertEquals
import org.threeten.bp.LocalTime
import org.threeten.bp.format.TextStyle
import java.util.Locale

// a tall screen, so that the whole day fits in the list
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class TimelineOrderStartTest {

    @Test
    fun todaysTaskNoteReminderAndEventShowInThatOrderUnderTodaysHeader() {
        addNote("task", NoteType.TASK, today, LocalTime.of(9, 0))
        addNote("note", NoteType.LOG, today, LocalTime.of(12, 0))
        addDailyReminder("reminder", LocalTime.of(18, 0))
        importEvent("event", 20)

        val activity = startApp().get()

        // The block gives null until "event", the latest item of the day, is visible.
        val texts = waitFor { activity.timelineList().visibleTexts().takeIf { "event" in it } }
        fun day(date: org.threeten.bp.LocalDate) = date.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault())
        // The headers show full weekday names in the default locale, and the slice ends before
        // tomorrow's header. Tomorrow's repeat of the daily reminder is therefore left out.
        val todays = texts.subList(texts.indexOf(day(today)), texts.indexOf(day(today.plusDays(1))))
        // Other texts in the slice, such as time labels, are dropped before the order is compared.
        assertEquals(listOf("task", "note", "reminder", "event"), todays.filter { it in setOf("task", "note", "reminder", "event") })
    }
}
