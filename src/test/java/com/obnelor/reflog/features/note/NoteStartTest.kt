package com.obnelor.reflog.features.note

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.tags.createTag
import com.obnelor.reflog.features.tags.detail.TagStore
import com.obnelor.reflog.features.tags.detail.toMiniTag
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import java.time.Duration

/** Lets the clock run a few frames, so lists lay out their rows. */
fun frames() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

@RunWith(RobolectricTestRunner::class)
class NoteStartTest {

    @Test
    fun taskTypedIntoTheEditorIsSaved() {
        val home = TagStore().save(createTag("home", "", null))
        val activity = startApp("taskito://create_task").get()
        val editor = waitFor { activity.topFragment() as? NoteFragment }.requireView()
        editor.findViewById<EditText>(R.id.title).setText("Buy food")

        // No date yet: the date opens the quick dates sheet.
        editor.findViewById<View>(R.id.date).performClick()
        val dates = ShadowDialog.getLatestDialog()
        dates.findViewById<View>(R.id.date_tomorrow).performClick()
        dates.findViewById<View>(R.id.done_cta).performClick()

        activity.clickText(activity.getString(R.string.checklist_section_header_add_cta))
        val itemSheet = ShadowDialog.getLatestDialog()
        listOf("milk", "eggs").forEach {
            itemSheet.findViewById<EditText>(R.id.title).setText(it)
            itemSheet.findViewById<View>(R.id.save_cta).performClick()
        }
        itemSheet.dismiss()
        frames()
        waitFor { editor.findText("eggs") }

        // The tag screen (tags issue) answers on the shared bus as below.
        activity.clickText(activity.getString(R.string.add_tag))
        ResultBus.shared.post("tags_selected", AnalyticsParams.of(setOf(home.toMiniTag())))
        activity.router.popIfPossible()
        frames()

        waitFor { (activity.topFragment() as? NoteFragment)?.view?.findText("home") }
        activity.clickText(activity.getString(R.string.note_save_cta))

        val notes = DbNoteRepository.create()
        val note = waitFor { notes.getAllNoteIds().firstOrNull()?.let { notes.loadNoteById(it) } }
        assertEquals("Buy food", note.title)
        assertEquals(NoteType.TASK, note.type)
        assertEquals(LocalDate.now().plusDays(1), note.timestamp?.date)
        assertEquals(2, note.checklist?.total)
        assertEquals(listOf("home"), note.tags.map { it.name })
    }
}
