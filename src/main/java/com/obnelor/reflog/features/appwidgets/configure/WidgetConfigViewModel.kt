/*
 * Holds the widget configuration being edited across configuration changes and writes it to
 * SharedPreferencesSettings when asked. getState loads from preferences lazily and caches the
 * result for one widget id, and setState replaces the cached copy. saveState persists mode, font
 * scale, opacity and possibly the theme, logs an analytics event, and returns whether there was
 * any state to save.
 */
package com.obnelor.reflog.features.appwidgets.configure

import androidx.lifecycle.ViewModel
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvents
import com.obnelor.reflog.settings.SharedPreferencesSettings

class WidgetConfigViewModel: ViewModel() {

    private var state: WidgetConfigurationState? = null

    fun getState(appWidgetId: Int): WidgetConfigurationState {
        // Asking for a different widget id discards the cached state, including any unsaved edits
        // made through setState, and reloads it from preferences.
        if (state == null || state?.widgetId != appWidgetId) {
            state = WidgetConfigurationState.fromPreferences(appWidgetId, SharedPreferencesSettings.getInstance())
        }

        return state!!
    }

    fun setState(state: WidgetConfigurationState) {
        this.state = state
    }

    fun saveState(isConfigure: Boolean): Boolean {
        state?.let {
            val settings = SharedPreferencesSettings.getInstance()
            settings.setWidgetMode(state!!.widgetId, it.mode)
            settings.setWidgetFontScale(state!!.widgetId, it.fontScale)

            // The theme is stored only if it is free or isConfigure is true. Otherwise the widget
            // keeps its stored theme.
            if (it.theme.isFree || isConfigure) {
                settings.setWidgetTheme(state!!.widgetId, it.theme)
            }

            settings.setWidgetOpacity(state!!.widgetId, it.opacity)
            Analytics.logEvent(AnalyticsEvents.widgetThemeUpdated(it.theme, it.opacity))
            // true means the settings were written and the event was logged.
            return true
        }

        // false means no state had been loaded or set, so nothing was written or logged.
        return false
    }
}
