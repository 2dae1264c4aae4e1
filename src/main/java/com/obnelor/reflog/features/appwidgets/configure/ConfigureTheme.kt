/*
 * Pairs an AppTheme with a selection flag and gives it value equality, so two instances are equal
 * only when both the theme and the flag match, and hashCode mixes the same two fields.
 */
package com.obnelor.reflog.features.appwidgets.configure

import com.obnelor.reflog.features.settings.themes.AppTheme

class ConfigureTheme(
    val theme: AppTheme, val isSelected: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfigureTheme) return false

        if (theme != other.theme) return false
        if (isSelected != other.isSelected) return false

        return true
    }

    override fun hashCode(): Int {
        var result = theme.hashCode()
        // Adds the flag as 1 or 0 to 31 times the theme hash, so objects that are equal also hash
        // alike.
        result = 31 * result + (if (isSelected) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ConfigureTheme(theme=$theme, selected=$isSelected)"
    }
}
