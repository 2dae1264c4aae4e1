/*
 * Turns a deeplink into the settings screen its path names, or into no screen at all.
 */
package com.obnelor.reflog.features.settings

import app.router.Screen
import com.obnelor.reflog.deeplink.core.Deeplink
import com.obnelor.reflog.features.settings.date.DateTimeSettingsScreen
import com.obnelor.reflog.features.settings.notifications.NotificationsSettingsScreen
import com.obnelor.reflog.features.settings.task.TaskSettingsKey
import com.obnelor.reflog.features.settings.themes.ThemePage

object SettingsRouter {
    fun createScreen(link: Deeplink): Screen<*>? {
        // An invalid link, or one whose host is anything other than settings, yields null.
        if (!link.isValid() || link.host != "settings") {
            return null
        }

        // An unknown or empty path falls back to the main settings screen, so a settings link with
        // path foo opens SettingsScreen with enabled false.
        return when (link.path) {
            "themes" -> ThemePage()
            "date" -> DateTimeSettingsScreen()
            "task" -> TaskSettingsKey()
            "notifications" -> NotificationsSettingsScreen()
            else -> SettingsScreen()
        }
    }
}
