/*
 * Messages for the theme settings screen. Actions carry a new theme, mode or night hours to the
 * view model. Events report a changed config or ask the screen to recreate itself.
 */
package com.obnelor.reflog.features.settings.themes

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.base.events.TransientEvent
import org.threeten.bp.LocalTime

sealed class ThemeSettingsAction : Action {
    data class SetTheme(val value: AppTheme) : ThemeSettingsAction()
    data class SetMode(val value: ThemeMode) : ThemeSettingsAction()
    data class SetNightTimes(val value: Pair<LocalTime, LocalTime>) : ThemeSettingsAction()
}

sealed class ThemeSettingsEvent : TransientEvent {
    data class ThemeChanged(val config: ThemeConfig) : ThemeSettingsEvent()
    object RecreateEvent : ThemeSettingsEvent()
}
