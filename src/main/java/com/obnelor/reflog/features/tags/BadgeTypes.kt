/*
 * Maps between badge types, the integer codes read from the badge type XML attribute, and the
 * layout inflated for each type.
 */
package com.obnelor.reflog.features.tags

import androidx.annotation.LayoutRes
import com.xiayihui.tools.R

@LayoutRes
fun getLayoutRes(badgeType: BadgeType): Int {
    return when(badgeType) {
        BadgeType.REMOVABLE -> R.layout.note_badge_removable_layout
        BadgeType.NORMAL -> R.layout.note_badge_layout
        BadgeType.SMALL -> R.layout.note_badge_small_layout
        BadgeType.ADDABLE -> R.layout.note_badge_addable_layout
        BadgeType.ADDABLE_SMALL -> R.layout.note_badge_addable_small_layout
    }
}

/**
 * Codes 1 to 5 map to types; any other value, such as -1 for an unset attribute, returns fallback.
 */
fun fromCode(code: Int, fallback: BadgeType): BadgeType {
    return when(code) {
        1 -> BadgeType.SMALL
        2 -> BadgeType.NORMAL
        3 -> BadgeType.REMOVABLE
        4 -> BadgeType.ADDABLE
        5 -> BadgeType.ADDABLE_SMALL
        else -> fallback
    }
}

enum class BadgeType {
    SMALL,
    NORMAL,
    REMOVABLE,
    ADDABLE,
    ADDABLE_SMALL
}
