/*
 * Groups compact settings entries under one heading, keeping their list order.
 */
package com.obnelor.reflog.features.settings

import app.ui.util.UiText

data class SettingsSection(
        val title: UiText,
        val items: List<SettingsItemSmall>
)
