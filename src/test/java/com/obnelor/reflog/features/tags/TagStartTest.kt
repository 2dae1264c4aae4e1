/*
 * Exercises the tag screens through deep links and the activity's router, against the shared
 * database, which is cleared before each test. The tests cover several flows. A tag saved on the
 * create screen must be listed by the selection screen. A picker with every tag already selected
 * must not offer the empty-list entry. The tag detail must list both tasks carrying the tag, and
 * deleting the tag must strip it from them. The create screen's typed title must survive saving
 * the activity state through a real Parcel.
 */
package com.obnelor.reflog.features.tags

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.core.db.DatabaseProvider
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.insertTag
import com.obnelor.reflog.core.db.repository.taskEntity
import com.obnelor.reflog.features.tags.detail.CreateTagPath
import com.obnelor.reflog.features.tags.detail.TagDetailFragment
import com.obnelor.reflog.features.tags.detail.TagStore
import com.obnelor.reflog.features.tags.select.SelectTagPath
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import org.junit.Before
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.threeten.bp.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class TagStartTest {

    /**
     * One repository serves all tests; it stays usable because setUp only empties the tables.
     */
    private val notes = DbNoteRepository.create()

    @Before
    fun setUp() = DatabaseProvider.getDatabase().clearAllTables()

    /** Two tasks tagged "Errands", then the tag's detail opened by its deep link. */
    private fun openTaggedTasks(): MainActivity {
        // The tag is stored under id "errands" with the name "Errands"; the deep link below opens
        // the detail by that id.
        DatabaseProvider.getDatabase().insertTag("errands", "Errands")
        val now = ZonedDateTime.now()
        notes.saveNote(taskEntity("t1", now).copy(title = "Post office"), listOf("errands"), emptyList(), null, null)
        notes.saveNote(taskEntity("t2", now).copy(title = "Pharmacy"), listOf("errands"), emptyList(), null, null)
        return startApp("taskito://tags/details?id=errands").get()
    }

    /**
     * Searches depth first and returns the first visible view whose content description equals
     * text. A view that is not VISIBLE returns null before its children are visited, so hidden
     * subtrees are skipped whole.
     */
    private fun View.withDescription(text: String): View? {
        if (visibility != View.VISIBLE) return null
        if (contentDescription?.toString() == text) return this
        // A view that is not a ViewGroup and does not match gives null.
        return (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).withDescription(text) } }
    }

    @Test
    fun aTagCreatedOnTheDetailScreenIsOfferedOnTheSelectionScreen() {
        val activity = startApp("taskito://tags/create").get()
        activity.findViewById<EditText>(R.id.title).setText("Garden")
        activity.findViewById<View>(R.id.done_cta).performClick()
        // Polls until TagStore reports "Garden" as taken, so the tag is known to be stored before
        // the selection screen opens.
        waitFor { TagStore().nameTaken("Garden", null).takeIf { it } }

        activity.router.navigateTo(SelectTagPath())
        waitFor {
            // Each poll lets the main looper run for 20 ms so that posted UI work catches up
            // before the text is searched.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            activity.window.decorView.findText("Garden")
        }
    }

    @Test
    fun withEveryTagSelectedThePickerListsThemAndOffersNoFirstTag() {
        DatabaseProvider.getDatabase().insertTag("errands", "Errands")
        val activity = startApp("taskito://tags").get()
        activity.router.navigateTo(SelectTagPath(listOf("errands")))

        // The picker is recognised by its "already selected" header text rather than by fragment
        // type.
        val picker = waitFor { activity.topFragment()?.view?.takeIf { it.findText(activity.getString(R.string.select_tag_already_selected_tags)) != null } }
        assertNull(picker.findText(activity.getString(R.string.tag_list_no_tag)))
        // The single item is the one preselected tag.
        assertEquals(1, picker.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
    }

    @Test
    fun twoTasksTaggedWithItShowOnItsDetail() {
        val activity = openTaggedTasks()
        waitFor { activity.window.decorView.findText("Post office") }
        waitFor { activity.window.decorView.findText("Pharmacy") }
    }

    @Test
    fun deletingTheTagRemovesItFromBothTasks() {
        val activity = openTaggedTasks()
        // The delete action is found by its content description.
        waitFor { activity.window.decorView.withDescription(activity.getString(R.string.cta_delete)) }.performClick()
        // Idling lets the confirmation dialog appear before it is taken as the latest dialog.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Waits on t1 until its tags are empty; t2 is then checked once.
        waitFor { notes.loadNoteById("t1")?.tags?.isEmpty()?.takeIf { it } }
        assertTrue(notes.loadNoteById("t2")!!.tags.isEmpty())
    }

    @Test
    fun theCreateScreenKeepsTheSearchedTitleWhenTheActivityIsRestoredFromAParcel() {
        val controller = startApp("taskito://tags")
        val activity = controller.get()
        waitFor { activity.findViewById<EditText>(R.id.search_query) }.setText("Garden")
        activity.findViewById<View>(R.id.add_cta).performClick()
        waitFor { activity.topFragment() as? TagDetailFragment }

        // The saved state is written into a Parcel and read back after rewinding to position 0, so
        // the restored bundle has gone through real parceling.
        val state = Bundle().also { controller.saveInstanceState(it) }
        val parcel = Parcel.obtain().apply { writeBundle(state); setDataPosition(0) }
        // A new MainActivity is built from the restored bundle, as after process death.
        val restored = Robolectric.buildActivity(MainActivity::class.java).setup(parcel.readBundle(javaClass.classLoader)).get()

        val screen = waitFor { (restored.topFragment() as? TagDetailFragment)?.screen }
        // A screen of any other type casts to null and fails the check.
        assertEquals("Garden", (screen as? CreateTagPath)?.title)
    }
}
