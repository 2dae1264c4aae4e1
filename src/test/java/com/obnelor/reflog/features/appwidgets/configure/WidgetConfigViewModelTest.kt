/*
 * Saves a free theme through WidgetConfigViewModel and reads it back from
 * SharedPreferencesSettings for widget id 42.
 */
package com.obnelor.reflog.features.appwidgets.configure

import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.features.settings.themes.AppTheme
import com.obnelor.reflog.settings.SharedPreferencesSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WidgetConfigViewModelTest {

    private val widgetId = 42

    /**
     * checkFeature answers through a callback; idling the main looper delivers it, and the !!
     * fails the test if it never came.
     */
    private fun themesUnlocked(): Boolean {
        var unlocked: Boolean? = null
        FeatureGuard.create(RuntimeEnvironment.getApplication()).checkFeature(AddOnPrompt.THEMES) { unlocked = it }
        ShadowLooper.idleMainLooper()
        return unlocked!!
    }

    @Test
    fun aFreeThemeIsSaved() {
        val viewModel = WidgetConfigViewModel()
        // Starts from the state stored for the widget and changes only the theme.
        viewModel.setState(viewModel.getState(widgetId).copy(theme = AppTheme.OCEAN))

        viewModel.saveState(themesUnlocked())

        assertEquals(AppTheme.OCEAN, SharedPreferencesSettings.getInstance().getWidgetTheme(widgetId))
    }
}
