package com.obnelor.reflog.features.tags.color

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import androidx.core.graphics.ColorUtils
import app.ui.util.ColorUtils as AppColorUtils
import com.obnelor.reflog.features.appwidgets.WidgetTheme
import com.xiayihui.tools.R

/**
 * Turns a tag's stored colour ("#RRGGBB", or null for none) into the colours of its badge: a
 * light tint of the colour behind text in the colour itself. A tag without a colour uses the
 * theme's secondary background and text colours.
 */
class TagColorHelper(private val context: Context) {

    private fun parse(color: String?): Int? = try {
        color?.takeIf { it.isNotBlank() }?.let { Color.parseColor(it) }
    } catch (e: IllegalArgumentException) {
        null
    }

    private fun colors(color: String?, defaultText: Int, defaultBackground: Int): TagColors {
        val parsed = parse(color) ?: return TagColors(defaultText, defaultBackground, defaultText, false)
        return TagColors(parsed, ColorUtils.setAlphaComponent(parsed, 0x33), parsed, true)
    }

    fun getColors(color: String?): TagColors = colors(
        color,
        AppColorUtils.resolveAttrColor(context, R.attr.primaryTextColor),
        AppColorUtils.resolveAttrColor(context, R.attr.backgroundSecondaryColor)
    )

    fun colorsFor(color: String?, theme: WidgetTheme): TagColors =
        colors(color, theme.primaryTextColor, theme.backgroundSecondaryColor)

    fun getTextColor(color: String?): Int = getColors(color).textColor

    fun getTextColor(color: Int?): Int = getTextColor(color?.let { String.format("#%06X", it and 0xFFFFFF) })

    fun applyTo(view: View, colors: TagColors) {
        view.backgroundTintList = ColorStateList.valueOf(colors.backgroundColor)
    }
}
