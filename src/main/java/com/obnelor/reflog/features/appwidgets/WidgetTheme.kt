/*
 * Resolves widget colors from a theme and font sizes from the context's integer resources, each
 * lazily on first read and then kept for this instance. updateWidget builds one per update from
 * the widget's chosen style and reads the background and primary text colors.
 */
package com.obnelor.reflog.features.appwidgets

import android.content.Context
import android.content.res.Resources
import app.ui.util.ColorUtils
import com.xiayihui.tools.R

class WidgetTheme(
        private val context: Context,
        private val theme: Resources.Theme
) {
    val secondaryColor by lazy {
        ColorUtils.resolveAttrColor(theme, R.attr.colorSecondary)
    }

    val backgroundColor by lazy {
        ColorUtils.resolveAttrColor(theme, R.attr.appBackgroundColor)
    }

    val primaryTextColor by lazy {
        ColorUtils.resolveAttrColor(theme, R.attr.primaryTextColor)
    }

    val secondaryTextColor by lazy {
        ColorUtils.resolveAttrColor(theme, R.attr.secondaryTextColor)
    }

    val backgroundSecondaryColor by lazy {
        ColorUtils.resolveAttrColor(theme, R.attr.backgroundSecondaryColor)
    }

    val errorColor by lazy {
        ColorUtils.resolveAttrColor(theme, R.attr.colorError)
    }

    /**
     * Font sizes come from context resources, not the theme, so they do not change with the
     * widget's chosen style.
     */
    val smallFontSize by lazy {
        context.resources.getInteger(R.integer.widget_font_size_small)
    }

    val regularFontSize by lazy {
        context.resources.getInteger(R.integer.widget_font_size_regular)
    }

    val largeFontSize by lazy {
        context.resources.getInteger(R.integer.widget_font_size_large)
    }

    val bigFontSize by lazy {
        context.resources.getInteger(R.integer.widget_font_size_big)
    }


}
