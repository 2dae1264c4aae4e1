package com.obnelor.reflog.features.appwidgets.layouts

import com.xiayihui.tools.R

/**
 * The tag slots of a widget row: (name text id, colour image id), in display order.
 */
object WidgetLayoutIds {
    private val pairs = listOf(
        R.id.tag_1 to R.id.tag_1_color,
        R.id.tag_2 to R.id.tag_2_color,
        R.id.tag_3 to R.id.tag_3_color
    )

    fun idPairs(): List<Pair<Int, Int>> = pairs
}
