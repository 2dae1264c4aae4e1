package com.obnelor.reflog.features.tags.color

import androidx.annotation.ColorInt

/**
 * The colours a tag is drawn with. isSet is false for a tag without a colour of its own.
 */
data class TagColors(
    @ColorInt val textColor: Int,
    @ColorInt val backgroundColor: Int,
    @ColorInt val accentColor: Int,
    val isSet: Boolean
)
