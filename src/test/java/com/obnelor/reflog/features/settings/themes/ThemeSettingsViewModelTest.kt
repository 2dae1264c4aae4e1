/*
 * Checks ThemeResolver.isNight against a night window from 20:00 to 07:00, which wraps past
 * midnight.
 */
package com.obnelor.reflog.features.settings.themes

import android.os.Looper
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.toParams
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.settings.SharedPreferencesSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThemeSettingsViewModelTest {

    @Test
    fun theNightThemeAppliesWithinNightHoursAcrossMidnight() {
        // The window's start is later than its end, so the night hours span two days.
        val night = org.threeten.bp.LocalTime.of(20, 0) to org.threeten.bp.LocalTime.of(7, 0)
        assertTrue(ThemeResolver.isNight(night, org.threeten.bp.LocalTime.of(23, 0)))
        // 06:59 is one minute before the window ends, so it still counts as night; noon on the
        // next line falls outside.
        assertTrue(ThemeResolver.isNight(night, org.threeten.bp.LocalTime.of(6, 59)))
        assertFalse(ThemeResolver.isNight(night, org.threeten.bp.LocalTime.of(12, 0)))
    }
}
