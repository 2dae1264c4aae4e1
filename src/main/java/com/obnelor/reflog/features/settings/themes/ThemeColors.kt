package com.obnelor.reflog.features.settings.themes

import android.content.Context
import app.ui.util.ColorUtils
import com.xiayihui.tools.R

/**
 * Colours of the current theme that view models need without a context.
 */
data class ThemeColors(val accent: Int, val primaryText: Int, val secondaryBackground: Int)

object ColorConfig {
    fun fromContext(context: Context): ThemeColors = ThemeColors(
        accent = ColorUtils.themeColor(context, R.attr.colorAccent),
        primaryText = ColorUtils.themeColor(context, R.attr.primaryTextColor),
        secondaryBackground = ColorUtils.themeColor(context, R.attr.backgroundSecondaryColor)
    )
}
