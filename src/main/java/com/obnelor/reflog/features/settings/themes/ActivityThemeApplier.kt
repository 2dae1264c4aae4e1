/*
 * Resolves the stored theme config against this activity and applies the dark or light translucent
 * style, which Android only honours if set before the activity inflates its views.
 */
package com.obnelor.reflog.features.settings.themes

import android.app.Activity
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.xiayihui.tools.R

object ActivityThemeApplier {

    fun applyTheme(activity: Activity) {
        val theme = ThemeResolver.resolve(SharedPreferencesSettings.getInstance().getThemeConfig(), activity)
        if (theme.isDark) {
            activity.setTheme(R.style.TranslucentTheme_Dark)
        } else {
            activity.setTheme(R.style.TranslucentTheme_Light)
        }
    }
}
