/*
 * Drives theme selection through the themes deep link, with the trial ended before each test so
 * nothing paid is unlocked. The choose helper walks from ThemesFragment to ThemeSelectorFragment,
 * taps the theme's label and applies it. A free theme must be stored and be the style of a freshly
 * started activity. A paid theme must instead raise the guard dialog, lead to the purchases list,
 * and leave both the stored and the applied theme as they were.
 */
package com.obnelor.reflog.features.settings.themes

import android.app.Dialog
import android.view.ContextThemeWrapper
import android.view.View
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.features.purchases.PurchasesListFragment
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.start.visibleTexts
import com.obnelor.reflog.trial.TrialPreferences
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class ThemesStartTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun endTrial() {
        // nothing bought and the trial over, so only the free themes pass
        TrialPreferences(context).setStartDate(LocalDate.now().minusDays(TrialPreferences.TRIAL_DAYS.toLong()))
    }

    /**
     * Expects ThemesFragment to become the top fragment; idle at the end flushes the main looper
     * so the apply step has run before the caller checks anything.
     */
    private fun MainActivity.choose(theme: AppTheme) {
        waitFor { (topFragment() as? ThemesFragment)?.view }.findViewById<View>(R.id.single_theme_container).performClick()
        val selector = waitFor { (topFragment() as? ThemeSelectorFragment)?.view }
        waitFor { selector.findText(theme.label(this, true)) }.performClick()
        selector.findViewById<View>(R.id.apply_theme_cta).performClick()
        idle()
    }

    /**
     * Calls ContextThemeWrapper's getThemeResId by reflection to read the style resource the
     * activity was built with.
     */
    private fun themeResId(activity: MainActivity) = ContextThemeWrapper::class.java.getMethod("getThemeResId").invoke(activity) as Int

    private fun storedTheme() = SharedPreferencesSettings.getInstance().getThemeConfig().selectedTheme

    @Test
    fun aFreeThemeChosenInTheSelectorIsAppliedAfterTheRestart() {
        startApp("taskito://themes").get().choose(AppTheme.OCEAN)
        // Polls until the stored selection reads OCEAN, so the restart below starts after the
        // write.
        waitFor { storedTheme().takeIf { it == AppTheme.OCEAN } }

        // The second startApp builds a new activity, whose style must now be OCEAN's.
        assertEquals(AppTheme.OCEAN.styleRes, themeResId(startApp("taskito://settings").get()))
    }

    @Test
    fun aPaidThemeIsRefusedAndLeadsToThePurchases() {
        // Captured before any tap, so it can be compared with the stored value after the refusal.
        val before = storedTheme()
        val activity = startApp("taskito://themes").get()
        activity.choose(AppTheme.WHITE)
        // Only a dialog that is still showing counts, so an older dismissed dialog is not picked
        // up.
        val dialog: Dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        waitFor { dialog.window!!.decorView.findText(activity.getString(R.string.feature_guard_dialog_positive_cta)) }.performClick()

        waitFor { activity.topFragment() as? PurchasesListFragment }
        assertEquals(before, storedTheme())
        // A new activity must still be built with the earlier theme's style.
        assertEquals(before.styleRes, themeResId(startApp("taskito://settings").get()))
    }
}
