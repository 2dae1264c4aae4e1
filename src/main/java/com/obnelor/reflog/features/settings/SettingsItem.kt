/*
 * Holds one settings row's icon, optional title and subtitle, dot flag and click handler, all
 * mutable.
 */
package com.obnelor.reflog.features.settings

import android.view.View
import app.ui.util.UiText

data class SettingsItem(
        var icon: Int,
        var title: UiText?,
        var subtitle: UiText?,
        var showDot: Boolean,
        var onClick: (View) -> Unit
)
