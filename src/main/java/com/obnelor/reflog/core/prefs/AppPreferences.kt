package com.obnelor.reflog.core.prefs

typealias AppPreferences = com.obnelor.reflog.settings.SharedPreferencesSettings
