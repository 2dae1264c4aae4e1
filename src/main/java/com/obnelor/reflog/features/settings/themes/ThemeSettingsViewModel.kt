/*
 * Keeps the theme configuration as view-model state, loaded from the settings when the view-model
 * is built. Updates arrive two ways: actions dispatched to handleAction, and ThemeSelection
 * results published on the result bus under "theme_selected". Each update copies the current state
 * with one field changed and hands it to saveTheme, which posts it and writes it to the settings
 * only when it differs from the previous state. Only bus selections also post a ThemeChanged
 * event.
 */
package com.obnelor.reflog.features.settings.themes

import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.settings.SharedPreferencesSettings

class ThemeSettingsViewModel : StateViewModel<ThemeConfig>(ThemeConfig()) {

    private val settingsRepository = SharedPreferencesSettings.getInstance()

    init {
        postState(loadTheme())
        // Results on this key that are not ThemeSelection are ignored, and finish is not called
        // for them.
        addSubscription(ResultBus.shared.subscribe("theme_selected") { result ->
            if (result is ThemeSelection) {
                handle(result)
                ResultBus.shared.finish("theme_selected")
            }
        })
    }

    private fun handle(result: ThemeSelection) {
        // The filter picks the field to replace: ALL sets selectedTheme, DAY sets dayTheme, and
        // NIGHT sets nightTheme.
        when (result.filter) {
            ThemeFilter.ALL -> {
                val new = getState().copy(selectedTheme = result.theme)
                saveTheme(new, true)
                postEvent(ThemeSettingsEvent.ThemeChanged(new))
            }
            ThemeFilter.DAY -> {
                val new = getState().copy(dayTheme = result.theme)
                saveTheme(new, true)
                postEvent(ThemeSettingsEvent.ThemeChanged(new))
            }
            ThemeFilter.NIGHT -> {
                val new = getState().copy(nightTheme = result.theme)
                saveTheme(new, true)
                postEvent(ThemeSettingsEvent.ThemeChanged(new))
            }
        }
    }

    private fun saveTheme(theme: ThemeConfig, update: Boolean) {
        // This is read before postState so the comparison is against the earlier state. An
        // unchanged copy is still posted but is not written.
        val oldTheme = getState()

        this.postState(theme)
        if (update && oldTheme != theme) {
            settingsRepository.saveThemeConfig(theme)
        }
    }

    private fun loadTheme(): ThemeConfig {
        return settingsRepository.getThemeConfig()
    }

    override fun handleAction(action: Action) {
        when (action) {
            is ThemeSettingsAction.SetTheme -> {
                saveTheme(getState().copy(selectedTheme = action.value), true)
            }

            is ThemeSettingsAction.SetMode -> {
                saveTheme(getState().copy(themeMode = action.value), true)
            }

            is ThemeSettingsAction.SetNightTimes -> {
                saveTheme(getState().copy(nightThemeTimes = action.value), true)
            }
        }
    }
}
