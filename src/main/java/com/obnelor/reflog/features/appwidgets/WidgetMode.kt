package com.obnelor.reflog.features.appwidgets

import androidx.annotation.StringRes
import com.xiayihui.tools.R

/**
 * What the agenda widget lists. value is the stored code and id the option id of the pickers.
 */
enum class WidgetMode(val value: Int, @StringRes val title: Int) {
    TIMELINE(0, R.string.appwidget_mode_timeline),
    UNPLANNED_TASKS(1, R.string.appwidget_mode_unplanned_tasks),
    UNPLANNED_NOTES(2, R.string.appwidget_mode_unplanned_notes);

    val id: Int
        get() = value

    val titleRes: Int
        get() = title
}

/**
 * Text size of the widget rows; scale multiplies the theme's font sizes.
 */
enum class FontScale(val value: Int, @StringRes val title: Int, val scale: Float) {
    SMALL(0, R.string.appwidget_font_small, 0.85f),
    NORMAL(1, R.string.appwidget_font_normal, 1f),
    LARGE(2, R.string.appwidget_font_large, 1.15f),
    HUGE(3, R.string.appwidget_font_huge, 1.3f);

    val id: Int
        get() = value
}

/**
 * Unknown codes give the default mode, TIMELINE.
 */
fun Int.toWidgetMode(): WidgetMode = WidgetMode.values().firstOrNull { it.value == this } ?: WidgetMode.TIMELINE

/**
 * Unknown codes give the default size, NORMAL.
 */
fun Int.toFontScale(): FontScale = FontScale.values().firstOrNull { it.value == this } ?: FontScale.NORMAL

fun widgetModeFromId(id: Int): WidgetMode = id.toWidgetMode()

/**
 * Maps the option ids of the pickers back to the settings.
 */
object WidgetOptionMapper {
    fun widgetModeFromId(id: Int): WidgetMode = id.toWidgetMode()

    fun fontScaleFromId(id: Int): FontScale = id.toFontScale()
}
