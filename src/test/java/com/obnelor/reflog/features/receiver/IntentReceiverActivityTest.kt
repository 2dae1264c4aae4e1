/*
 * Sends a plain-text share intent to IntentReceiverActivity and checks that saving stores a LOG
 * note, with the subject as title and the text as description. Each test opens a test database in
 * setUp and closes it in tearDown.
 */
package com.obnelor.reflog.features.receiver

import android.content.Intent
import android.widget.EditText
import com.obnelor.reflog.core.db.ReflogDb
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.core.db.repository.closeTestDb
import com.obnelor.reflog.core.db.repository.openTestDb
import com.xiayihui.tools.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntentReceiverActivityTest {

    private lateinit var db: ReflogDb

    @Before
    fun setUp() {
        db = openTestDb()
    }

    @After
    fun tearDown() {
        closeTestDb(db)
    }

    @Test
    fun sharedTextBecomesANote() {
        val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Article")
                .putExtra(Intent.EXTRA_TEXT, "https://example.org/read-later")
        // setup drives the activity to resumed, with the share intent as its launch intent.
        val activity = Robolectric.buildActivity(IntentReceiverActivity::class.java, intent).setup().get()

        // The editor opens with the shared text filled in; saving stores the note.
        val description = waitFor {
            activity.findViewById<EditText>(R.id.description)?.takeIf { it.text.toString() == "https://example.org/read-later" }
        }
        activity.findViewById<android.view.View>(R.id.done_cta).performClick()

        val repository = DbNoteRepository.create()
        // The first stored id is taken, so the freshly opened test database is expected to hold
        // only this note.
        val note = waitFor { repository.getAllNoteIds().firstOrNull()?.let { repository.loadNoteById(it) } }
        assertEquals("Article", note.title)
        assertEquals(description.text.toString(), note.description)
        assertEquals(NoteType.LOG, note.type)
    }
}
