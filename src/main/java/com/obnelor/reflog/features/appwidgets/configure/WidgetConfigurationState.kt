/*
 * Holds the display settings of one home-screen widget (mode, opacity, theme and font scale) as an
 * immutable value keyed by its widget id, built by reading each setting for that id from the
 * preferences store.
 */
package com.obnelor.reflog.features.appwidgets.configure

import com.obnelor.reflog.features.appwidgets.FontScale
import com.obnelor.reflog.features.appwidgets.WidgetMode
import com.obnelor.reflog.features.settings.themes.AppTheme
import com.obnelor.reflog.settings.PreferencesStore

data class WidgetConfigurationState(
        val widgetId: Int,
        val mode: WidgetMode,
        val opacity: Int,
        val theme: AppTheme,
        val fontScale: FontScale
) {
    companion object {
        /**
         * Each field comes from a separate per-widget lookup, so the result reflects whatever the
         * store returns for that id at call time.
         */
        fun fromPreferences(widgetId: Int, preferences: PreferencesStore): WidgetConfigurationState {
            return WidgetConfigurationState(
                    widgetId = widgetId,
                    mode = preferences.getWidgetMode(widgetId),
                    theme = preferences.getWidgetTheme(widgetId),
                    opacity = preferences.getWidgetOpacity(widgetId),
                    fontScale = preferences.getWidgetFontScale(widgetId)
            )
        }
    }
}
