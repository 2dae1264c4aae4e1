/*
 * Holds a fixed list of colour strings and hands out either the whole list or one of three fixed
 * slices of it. It also tints an ImageView with a colour given as a string or an int, falling back
 * to grey. getColors, setColor and bind only forward to colors or bindColor.
 */
package com.obnelor.reflog.features.tags.color

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ImageView

/**
 * The palette offered for tags and lists, and the swatch that shows a chosen colour.
 */
object TagColorBinder {

    private val palette = listOf(
        "#E53935", "#D81B60", "#8E24AA", "#5E35B1", "#3949AB", "#1E88E5", "#039BE5", "#00ACC1",
        "#00897B", "#43A047", "#7CB342", "#C0CA33", "#FDD835", "#FFB300", "#FB8C00", "#6D4C41"
    )

    fun colors(): List<String> = palette

    fun getColors(): List<String> = colors()

    /**
     * The three slices rely on the palette having 16 entries: indices 0–4, 5–9 and 10–15 give
     * five, five and six colours, and together they cover the palette exactly once.
     */
    fun designTags(): List<String> = palette.subList(0, 5)

    fun meetingTags(): List<String> = palette.subList(5, 10)

    fun reminderTags(): List<String> = palette.subList(10, 16)

    /**
     * A null or unreadable colour shows the swatch grey.
     */
    fun bindColor(view: ImageView, color: String?) {
        val parsed = try {
            color?.takeIf { it.isNotEmpty() }?.let { Color.parseColor(it) } ?: Color.GRAY
        } catch (e: IllegalArgumentException) {
            Color.GRAY
        }
        view.imageTintList = ColorStateList.valueOf(parsed)
    }

    /**
     * The int is used as the tint directly, with no parsing, so only null falls back to grey.
     */
    fun bindColor(view: ImageView, color: Int?) {
        view.imageTintList = ColorStateList.valueOf(color ?: Color.GRAY)
    }

    fun setColor(view: ImageView, color: String?) = bindColor(view, color)

    fun bind(view: ImageView, color: String?) = bindColor(view, color)
}
