/*
 * Describes a compact settings entry; only the title is required, and the default click handler
 * does nothing.
 */
package com.obnelor.reflog.features.settings

import android.view.View
import app.ui.util.UiText

data class SettingsItemSmall(
        val icon: Int = 0,
        val title: UiText,
        val highlight: Boolean = false,
        val onClick: (View) -> Unit = {}
)
