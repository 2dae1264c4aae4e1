package com.obnelor.reflog.settings

/**
 * The same settings store as SharedPreferencesSettings, under the name the start-up code uses.
 */
typealias AppPreferences = SharedPreferencesSettings
