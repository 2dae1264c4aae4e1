/*
 * Drives the app's search screen under Robolectric and checks which results or empty state the UI
 * shows for a query. `openSearch` starts the app, routes to the search path, types the query and
 * advances the main looper by half a second before returning. The first test seeds two tasks, a
 * note, a tag and a bookmark, then selects every tab of the ViewPager2 and checks each page's
 * text. The second test checks that an empty query shows the empty image and hides the tabs and
 * the pager.
 */
package com.obnelor.reflog.features.search

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.bookmark.support.Bookmark
import com.obnelor.reflog.bookmark.support.BookmarkRepository
import com.obnelor.reflog.core.db.DatabaseProvider
import com.obnelor.reflog.core.db.entity.NOTE_TYPE_NOTE
import com.obnelor.reflog.core.db.repository.DbNoteRepository
import com.obnelor.reflog.core.db.repository.insertTag
import com.obnelor.reflog.core.db.repository.taskEntity
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.threeten.bp.ZonedDateTime
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchStartTest {

    /** The search screen, opened as the timeline toolbar's search option opens it. */
    private fun openSearch(query: String): MainActivity {
        val activity = startApp("taskito://board").get()
        activity.router.navigateTo(SearchPathFactory.createPath("timeline"))
        idle()
        activity.findViewById<EditText>(R.id.search_query).setText(query)
        // Unlike a plain idle, this moves the looper clock forward 500 ms, so work that the text
        // change posted with a delay of up to that long runs before results are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return activity
    }

    @Test
    fun aWordFindsTheTaskTheNoteAndTheTemplateInTheirTabsAndNothingElse() {
        val now = ZonedDateTime.now()
        val notes = DbNoteRepository.create()
        notes.saveNote(taskEntity("t1", now).copy(title = "Buy milk"), null, emptyList(), null, null)
        notes.saveNote(taskEntity("t2", now).copy(title = "Call Anna"), null, emptyList(), null, null)
        notes.saveNote(taskEntity("n1", now).copy(title = "Milk prices", type = NOTE_TYPE_NOTE), null, emptyList(), null, null)
        DatabaseProvider.getDatabase().insertTag("shop", "Shopping")
        // `save` is a suspend call, so `runBlocking` waits for it; the bookmark's title contains
        // the query word and the tag's title does not.
        runBlocking { BookmarkRepository.instance.save(Bookmark(id = "", title = "Milk order", description = "", priority = Priority.UNPRIORITZED), null) }

        val activity = openSearch("milk")
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        val noResults = activity.getString(R.string.search_no_results_for_query, "\"milk\"")
        // Maps each tab index to the title it must show. Any tab without an entry (every index but
        // 0, 1 and 6) must show the no-results text with the query in quotes.
        val expected = mapOf(0 to "Buy milk", 1 to "Milk prices", 6 to "Milk order")
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0, so the page for tab i is
        // the view holder at adapter position i.
        val pages = activity.findViewById<ViewPager2>(R.id.viewpager).getChildAt(0) as RecyclerView
        for (index in 0 until tabs.tabCount) {
            tabs.getTabAt(index)!!.select()
            val page = waitFor {
                // Each poll advances the looper 20 ms, so the selected page can bind and fill
                // before its text is searched; the takeIf yields null until the expected text is
                // there.
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
                pages.findViewHolderForAdapterPosition(index)?.itemView?.takeIf { it.findText(expected[index] ?: noResults) != null }
            }
            // No tab may list the second task, whose title lacks the query word.
            assertNull(page.findText("Call Anna"))
        }
    }

    @Test
    fun anEmptyQueryShowsTheEmptyState() {
        val activity = openSearch("")
        val empty = activity.findViewById<View>(R.id.empty_view)

        waitFor { empty.findViewById<View>(R.id.empty_image).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tab_layout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewpager).visibility)
    }
}
