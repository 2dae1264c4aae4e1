package com.obnelor.reflog.data.prefs

typealias SharedPreferencesStore = com.obnelor.reflog.settings.SharedPreferencesSettings
