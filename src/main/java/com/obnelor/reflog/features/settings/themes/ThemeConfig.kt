package com.obnelor.reflog.features.settings.themes

import org.threeten.bp.LocalTime

/**
 * The stored theme choice: the mode, the single theme, the day and night themes and the night
 * hours (start to end). The theme screen reads it as ThemeSettingsState, under its own names.
 */
data class ThemeConfig(
    val themeMode: ThemeMode = ThemeMode.SINGLE,
    val selectedTheme: AppTheme = ThemeUtils.defaultTheme(),
    val dayTheme: AppTheme = AppTheme.OCEAN,
    val nightTheme: AppTheme = AppTheme.DARK,
    val nightThemeTimes: Pair<LocalTime, LocalTime> = LocalTime.of(20, 0) to LocalTime.of(7, 0)
) {
    val mode: ThemeMode get() = themeMode
    val singleTheme: AppTheme get() = selectedTheme
    val nightTimes: Pair<LocalTime, LocalTime> get() = nightThemeTimes
}

typealias ThemeSettingsState = ThemeConfig

typealias ThemesViewModel = ThemeSettingsViewModel

/**
 * A theme picked in the selector for one filter (single, day or night).
 */
data class ThemeSelection(val filter: ThemeFilter, val theme: AppTheme)
