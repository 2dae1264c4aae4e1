/*
 * Starts MainActivity through the shared startApp helper and checks where it lands. The cases are:
 * the timeline with its bottom bar, each tab's root fragment, the screen each deep link host
 * opens, and a note editor opened from a bundled history. Each case reads the screen on top of the
 * router, through topFragment or getTopScreen.
 */
package com.obnelor.reflog

import com.obnelor.reflog.features.bookmarks.detail.BookmarkPath
import com.obnelor.reflog.features.board.BoardScreenFragment
import com.obnelor.reflog.features.board.BoardScreenKey
import com.obnelor.reflog.features.bookmarks.list.BookmarkListRoute
import com.obnelor.reflog.features.calendar.sync.CalendarSyncRequest
import com.obnelor.reflog.features.note.NoteExtras
import com.obnelor.reflog.features.note.NoteFragment
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.unplanned.UnplannedNotesScreen
import com.obnelor.reflog.features.note.unplanned.UnplannedScreen
import com.obnelor.reflog.features.note.unplanned.UnplannedTasksFragment
import com.obnelor.reflog.features.purchases.PurchasesListPath
import com.obnelor.reflog.features.reminders.list.ReminderListScreen
import com.obnelor.reflog.features.settings.SettingsScreen
import com.obnelor.reflog.features.settings.themes.ThemePage
import com.obnelor.reflog.features.stats.details.StatsDetailsPageKey
import com.obnelor.reflog.features.tags.select.ViewTagsPath
import com.obnelor.reflog.features.task.repeating.list.RepeatingTaskListScreen
import com.obnelor.reflog.features.timeline.TimelineFragment
import com.obnelor.reflog.features.timeline.TimelineScreen
import com.obnelor.reflog.features.user.UserPageEntry
import com.obnelor.reflog.features.user.UserPageFragment
import com.obnelor.reflog.features.user.register.RegisterScreen
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.visibleTexts
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    /**
     * Tab labels in the order visibleTexts must report them for the bottom bar.
     */
    private val tabLabels = listOf(R.string.timeline_header, R.string.menu_board, R.string.timeline_card_unplanned, R.string.user_page_screen_title)

    @Test
    fun secondStartOpensTheTimelineWithTheBottomBar() {
        val activity = startApp().get()

        assertTrue(activity.topFragment() is TimelineFragment)
        val bar = activity.findViewById<android.view.View>(R.id.bottom_nav_bar)
        // The bar must show exactly these four labels in this order, with nothing else.
        assertEquals(tabLabels.map { activity.getString(it) }, bar.visibleTexts())
    }

    @Test
    fun eachBottomBarTabOpensItsRoot() {
        val activity = startApp().get()
        val bar = activity.findViewById<android.view.View>(R.id.bottom_nav_bar)

        val roots = listOf(BoardScreenFragment::class.java, UnplannedTasksFragment::class.java, UserPageFragment::class.java, TimelineFragment::class.java)
        // drop(1) + first() rotates the labels to board, unplanned, user page, timeline. Each
        // label then zips with its root in roots, and the timeline tab is pressed last, after the
        // app has left it.
        for ((tab, fragment) in (tabLabels.drop(1) + tabLabels.first()).zip(roots)) {
            bar.findText(activity.getString(tab))!!.performClick()
            // Waits until the top fragment is an instance of the class the tab should open.
            waitFor { activity.topFragment()?.takeIf { fragment.isInstance(it) } }
        }
    }

    @Test
    fun eachDeepLinkHostOpensItsScreenAndAnUnknownHostTheTimeline() {
        // Pairs each deep link's host and path with the class of screen expected on top.
        // create_task and create_note both expect NoteRoute, and the unknown host nowhere expects
        // the timeline.
        val links = listOf(
            "taskito://add_ons" to PurchasesListPath::class.java,
            "taskito://tags" to ViewTagsPath::class.java,
            "taskito://statistics" to StatsDetailsPageKey::class.java,
            "taskito://themes" to ThemePage::class.java,
            "taskito://workspace" to UserPageEntry::class.java,
            "taskito://account/sign_in" to RegisterScreen::class.java,
            "taskito://calendars" to CalendarSyncRequest::class.java,
            "taskito://board" to BoardScreenKey::class.java,
            "taskito://create_task" to NoteRoute::class.java,
            "taskito://create_note" to NoteRoute::class.java,
            "taskito://unplanned_notes" to UnplannedNotesScreen::class.java,
            "taskito://unplanned_tasks" to UnplannedScreen::class.java,
            "taskito://repeating_tasks" to RepeatingTaskListScreen::class.java,
            "taskito://reminders" to ReminderListScreen::class.java,
            "taskito://templates" to BookmarkListRoute::class.java,
            "taskito://templates/create" to BookmarkPath::class.java,
            "taskito://settings" to SettingsScreen::class.java,
            "taskito://nowhere" to TimelineScreen::class.java
        )
        for ((link, screen) in links) {
            // Each link gets a fresh app start. That activity goes through pause, stop and destroy
            // before the next link starts.
            val controller = startApp(deeplink = link)
            // The link is the assertion message, so a failure names the link that went wrong.
            assertEquals(link, screen, controller.get().getTopScreen()?.javaClass)
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun aBundledHistoryOpensTheNoteEditorOnTopOfTheTimeline() {
        // The extras from MainActivity.intentFor for a task NoteRoute are put on the launch
        // intent, so the app starts with that history rather than with a deep link.
        val activity = startApp(configure = {
            it.putExtras(MainActivity.intentFor(RuntimeEnvironment.getApplication(), NoteRoute(extras = NoteExtras(type = NoteType.TASK))))
        }).get()
        assertTrue(activity.topFragment() is NoteFragment)

        // Back from the editor must reveal the timeline beneath it.
        activity.onBackPressed()
        waitFor { activity.topFragment() as? TimelineFragment }
    }
}
