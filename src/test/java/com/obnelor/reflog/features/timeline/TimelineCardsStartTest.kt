/*
 * Seeds open and done tasks, dated and undated, then reads the timeline's overdue and unplanned
 * cards. The overdue card must count the one open task dated before today, and the unplanned card
 * the two open undated tasks. Tapping the overdue card must open UnplannedTasksFragment listing
 * the late task without the done one.
 */
package com.obnelor.reflog.features.timeline

import android.view.View
import android.widget.TextView
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.unplanned.UnplannedTasksFragment
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * Runs with a 1600dp-tall screen configuration.
 */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class TimelineCardsStartTest {

    @Test
    fun overdueAndUnplannedCardsCountTheOpenTasksTheirListsShow() {
        val repository = DbNoteRepository.create()
        fun save(note: Note2) = runBlocking { repository.createOrUpdateNote(note, emptySet(), emptySet()) }
        fun task(title: String, date: LocalDate) = addNote(title, NoteType.TASK, date, LocalTime.NOON)
        task("late", today.minusDays(3))
        // Done and dated before today, so it is left out of the overdue count.
        save(task("late and done", today.minusDays(2)).copy(taskStatus = NoteStatus.DONE))
        task("today's", today)
        task("in twelve days", today.plusDays(12))
        // A null timestamp makes the task undated.
        save(task("someday", today).copy(timestamp = null))
        save(task("some other day", today).copy(timestamp = null))
        // Undated but done, so it is left out of the unplanned count of 2.
        save(task("undated and done", today).copy(timestamp = null, taskStatus = NoteStatus.DONE))

        val activity = startApp().get()
        // Returns the card_count text of the card with the given id, once that card is in the
        // timeline list.
        fun card(id: Int) = waitFor { activity.timelineList().findViewById<View>(id) }
                .findViewById<TextView>(R.id.card_count).text.toString()
        // Polls until the overdue card shows a count, so both cards are filled before they are
        // compared.
        waitFor { later(); card(R.id.overdue).takeIf { it.isNotEmpty() } }
        assertEquals(listOf("1", "2"), listOf(card(R.id.overdue), card(R.id.unplanned)))

        activity.timelineList().findViewById<View>(R.id.overdue).performClick()
        waitFor { later(); (activity.topFragment() as? UnplannedTasksFragment)?.view?.findText("late") }
        // The done overdue task must not be listed.
        assertEquals(null, activity.topFragment()!!.requireView().findText("late and done"))
    }
}
