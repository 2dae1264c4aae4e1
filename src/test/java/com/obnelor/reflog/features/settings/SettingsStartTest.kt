/*
 * Tests the settings screens end to end. Each test starts the app at a settings deep link, waits
 * for the views, then acts through clicks and dialogs. It checks what is shown, stored or
 * launched. The language test follows the choice across a restart by building a new `MainActivity`
 * from the intent the old one started. The version test puts the remote values in as defaults
 * before the app starts.
 */
package com.obnelor.reflog.features.settings

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.obnelor.reflog.datetime.DateFormatter
import org.threeten.bp.DayOfWeek
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.datetime.getWeekStart
import com.obnelor.reflog.features.settings.date.DateTimeSettingsFragment
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.visibleTexts
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsStartTest {


    @Test
    fun theHubListsItsEntriesAndOpensItsLinks() {
        val activity = startApp("taskito://settings").get()
        // The takeIf keeps the wait going until the list exists and has laid out at least one row.
        val list = waitFor { activity.findViewById<RecyclerView>(R.id.recyclerview)?.takeIf { it.childCount > 0 } }

        // Each entry must be reachable by scrolling down, including the version line formatted
        // from the app name and the version text.
        listOf("Themes", "Select language", "Feedback", activity.getString(R.string.settings_app_version, activity.getString(R.string.app_name), "0.8.9")).forEach { list.scrollToText(it) }
        list.scrollToText("Help").performClick()
        // The Help click starts an intent that wraps the link in EXTRA_INTENT; the `!!` throws if
        // the started intent carries no such extra.
        val link = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://reddit.com/r/exampleapp/wiki/user_guide", link.dataString)
    }

    @Test
    fun germanRestartsTheAppInGermanAndFormatsDatesInGerman() {
        val activity = startApp("taskito://settings").get()
        waitFor { activity.findViewById<RecyclerView>(R.id.recyclerview) }.scrollToText("Select language").performClick()
        clickInLatestDialog("Deutsch (German)")
        // Moves the looper clock forward one second, so work that the language choice posted with
        // a delay runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals("de", SharedPreferencesSettings.getInstance().getString("user_language", ""))
        val restart = shadowOf(activity).nextStartedActivity
        assertTrue(activity.isFinishing)
        // A fresh activity built from the restart intent shows whether the stored language reaches
        // a new activity's configuration.
        val restarted = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        assertEquals("de", restarted.resources.configuration.locales[0].language)

        val week = startApp("taskito://settings/date").get()
        val value = waitFor { (week.topFragment() as? DateTimeSettingsFragment)?.view?.findViewById<TextView>(R.id.week_starts_value) }
        // The week-start value appears as a German day name, so date formatting follows the new
        // language as well as the resources.
        assertEquals("Sonntag", value.text.toString())
    }

    @Test
    fun theWeekStartChosenIsShownAndStored() {
        val activity = startApp("taskito://settings/date").get()
        val monday = DateFormatter.getInstance().formatDayName(DayOfWeek.MONDAY)
        activity.findViewById<View>(R.id.week_starts_container).performClick()
        // The row text comes from DateFormatter, the same source the dialog rows use, so the match
        // holds in whatever locale the test runs.
        clickInLatestDialog(monday)

        waitFor { activity.findViewById<TextView>(R.id.week_starts_value).takeIf { it.text == monday } }
        // The choice must also be stored, and it is read back through `getWeekStart`.
        assertEquals(DayOfWeek.MONDAY, activity.getWeekStart())
    }

    @Test
    fun aBuildBelowTheRemoteMinimumVersionMustUpdate() {
        // the remote values as Remote Config hands them over: this build is 890
        ReflogApp.getInstance().firebaseRemoteConfig.setDefaultsAsync(mapOf("min_app_version" to 891, "latest_app_version" to 900))
        val activity = startApp("taskito://settings").get()

        // No click precedes this: the dialog must appear on its own when the settings screen
        // starts.
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertTrue(dialog.window!!.decorView.visibleTexts().contains(activity.getString(R.string.ui_dialog_forced_update_title)))
        // The forced-update dialog must not be cancelable, so back presses do not dismiss it.
        assertFalse(shadowOf(dialog).isCancelable)
    }
}
